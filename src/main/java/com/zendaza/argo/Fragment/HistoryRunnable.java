/*
 * Holds a HistoryFragment, a parameter map and an action code, and when run passes the fragment
 * and map to one of three static HistoryFragment callbacks. The action code picks the callback.
 */
package com.zendaza.argo.Fragment;

import java.util.HashMap;

public final class HistoryRunnable implements Runnable {

    public final int action;
    public final HistoryFragment historyFragment;
    /**
     * Stored by reference and handed unchanged to whichever callback runs.
     */
    public final HashMap params;

    public HistoryRunnable(HistoryFragment historyFragment, HashMap params, int action) {
        this.action = action;
        this.historyFragment = historyFragment;
        this.params = params;
    }

    // Dispatches to the HistoryFragment callback selected by action
    @Override
    public final void run() {
        switch(this.action) {
            case 0:
                HistoryFragment.onHistoryInserted(this.historyFragment, this.params);
                return;
            case 1:
                HistoryFragment.onHistoryUpdated(this.historyFragment, this.params);
                return;
            // Any action other than 0 or 1 goes to removeHistoryUserFromMap.
            default:
                HistoryFragment.removeHistoryUserFromMap(this.historyFragment, this.params);
                return;
        }
    }
}
