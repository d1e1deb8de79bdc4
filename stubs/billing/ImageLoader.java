/*
 * Stand-in for Google Play Billing's second BillingClientImpl variant (chosen by the builder's
 * alternative-billing flag; not rebuilt here): it works as billing.ViewUpdater does.
 */
package billing;

import android.content.Context;

import androidx.emoji2.text.f_2;

public class ImageLoader extends ViewUpdater {
    public ImageLoader(PendingPurchaseOptions pendingOptions, Context context, ActivityDelayedRunnable listener, f_2 builder) {
        super(pendingOptions, context, listener, builder);
    }

    public ImageLoader(PendingPurchaseOptions pendingOptions, Context context, f_2 builder) {
        super(pendingOptions, context, builder);
    }
}
