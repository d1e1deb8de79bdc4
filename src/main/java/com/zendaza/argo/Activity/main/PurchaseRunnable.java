/*
 * Runnable that runs one of three purchase callback steps. Selector 0 shows help after a consume
 * error, 1 shows help after a general error, and any other value applies the updated UI. Each step
 * receives only the stored PurchaseCallback.
 */
package com.zendaza.argo.Activity.main;

public final class PurchaseRunnable implements Runnable {
    public final PurchaseActivity.PurchaseCallback listener;
    public final int selector;

    public PurchaseRunnable(PurchaseActivity.PurchaseCallback listener, int selector) {
        this.selector = selector;
        this.listener = listener;
    }

    @Override
    public final void run() {
        switch (this.selector) {
            case 0:
                PurchaseActivity.PurchaseCallback.onConsumeErrorShowHelp(this.listener);
                return;
            case 1:
                PurchaseActivity.PurchaseCallback.onErrorShowHelp(this.listener);
                return;
            default:
                PurchaseActivity.PurchaseCallback.applyUpdatedUi(this.listener);
                return;
        }
    }
}
