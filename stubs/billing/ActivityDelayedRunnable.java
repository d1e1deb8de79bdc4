/* Stand-in for Google Play Billing's PurchasesUpdatedListener (not rebuilt here). */
package billing;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface ActivityDelayedRunnable {
    void onPurchasesUpdated(EmojiSpec billingResult, List<Purchase> purchases);
}
