/* Stand-in for Google Play Billing's PurchasesResponseListener (not rebuilt here). */
package billing;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface PurchasesQueryListener {
    void onQueryPurchasesResponse(EmojiSpec billingResult, List<Purchase> purchases);
}
