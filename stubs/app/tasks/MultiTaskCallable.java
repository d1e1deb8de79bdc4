/*
 * Stand-in for Play Billing's queryPurchasesAsync task (not rebuilt here): run by
 * ViewUpdater.runWithTimeout, it asks the client for the owned purchases for the listener.
 */
package app.tasks;

import billing.PurchasesQueryListener;
import billing.ViewUpdater;

import java.util.concurrent.Callable;

public class MultiTaskCallable implements Callable<Object> {
    private final ViewUpdater client;
    private final PurchasesQueryListener listener;

    public MultiTaskCallable(ViewUpdater client, PurchasesQueryListener listener) {
        this.client = client;
        this.listener = listener;
    }

    @Override
    public Object call() {
        client.queryPurchases(listener);
        return null;
    }
}
