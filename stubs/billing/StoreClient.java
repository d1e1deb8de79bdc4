/*
 * Stand-in for Google Play Billing's BillingClient (not rebuilt here): connect = startConnection,
 * queryProducts = queryProductDetailsAsync, launchPurchaseFlow = launchBillingFlow,
 * consume = consumeAsync, disconnect = endConnection. billing.ViewUpdater does the work.
 */
package billing;

import android.app.Activity;

import androidx.emoji2.text.o_2;

import app.bridge.TaggedAdapter;

import purchaseflow.PurchaseFlowParams;

public abstract class StoreClient {

    /** ConsumeResponseListener */
    public interface ConsumeListener {
        void onConsumeResponse(EmojiSpec billingResult, String purchaseToken);
    }

    public abstract void connect(DialogActionListener listener);

    public abstract void queryProducts(TaggedAdapter queryParams, JobCallback listener);

    public abstract EmojiSpec launchPurchaseFlow(Activity activity, PurchaseFlowParams params);

    public abstract void consume(ConsumeListener listener, o_2 consumeParams);

    public abstract void disconnect();
}
