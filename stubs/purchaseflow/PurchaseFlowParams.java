/* Stand-in for Google Play Billing's BillingFlowParams (not rebuilt here). */
package purchaseflow;

import billing.UpgradeParams;

import com.google.android.gms.internal.play_billing.r_2;

import java.util.ArrayList;

public class PurchaseFlowParams {
    public boolean hasPackageName;
    public UpgradeParams updateParams;
    public ArrayList legacyDetails;
    public r_2 productParamsList;

    public PurchaseFlowParams() {
    }
}
