/*
 * Wraps one of three no-argument BaseActivity static steps in a Runnable so the step can be posted
 * or scheduled, with the step fixed at construction.
 */
package com.zendaza.argo.Base;

// Runs the BaseActivity step selected by kind.
public final class BaseActivityStepRunnable implements Runnable {
    public final BaseActivity activity;
    public final int kind;

    public BaseActivityStepRunnable(BaseActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Values other than 0 and 1, including negatives, all reach the default branch.
        switch (kind) {
            case 0: // BaseActivity.finishActivity(activity)
                BaseActivity.finishActivity(activity);
                break;
            case 1: // BaseActivity.showCertifyPhoneDialog(activity)
                BaseActivity.showCertifyPhoneDialog(activity);
                break;
            default: // BaseActivity.showAccountBlockDialogIfActive(activity)
                BaseActivity.showAccountBlockDialogIfActive(activity);
                break;
        }
    }
}
