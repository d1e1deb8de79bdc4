/*
 * Runnable wrapper that runs one of two deferred MainActivity steps, picked by a mode fixed at
 * construction.
 */
package com.zendaza.argo.Activity;

public final class MainTaskRunnable2 implements Runnable
{
    public final int mode;
    public final MainActivity activity;

    public MainTaskRunnable2(final MainActivity mainActivity, final int n) {
        this.mode = n;
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        // Mode 0 starts the DB index. Every other value shows the rule message, which by its name
        // only appears if the activity is resumed.
        switch (this.mode) {
            default: {
                MainActivity.showRuleMessageIfResumed(this.activity);
                return;
            }
            case 0: {
                MainActivity.startDbIndex(this.activity);
                return;
            }
        }
    }
}
