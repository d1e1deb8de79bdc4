/*
 * Runnable that runs one of four static actions on MainBroadcastReceiver or MainActivity. The
 * action is chosen by a selector fixed at construction. It holds no target object.
 */
package com.zendaza.argo.Activity;

public final class MainTaskRunnable implements Runnable{
    public final int selector;

    public MainTaskRunnable(int selector) {
        this.selector = selector;
    }

    @Override
    public final void run() {
        switch (selector) {
            case 0:
                MainBroadcastReceiver.runPostedAction();
                break;
            case 1:
                MainBroadcastReceiver.runDeferredAction();
                break;
            case 2:
                MainActivity.runScheduledAction();
                break;
            // Every selector other than 0 to 2, including negative values, runs runPendingAction.
            default:
                MainActivity.runPendingAction();
                break;
        }
    }
}
