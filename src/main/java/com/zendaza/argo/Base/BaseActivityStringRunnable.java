/*
 * Defers one of two BaseActivity static actions that take an extra argument. The payload is held
 * as Object, and its expected type depends on kind: a String for kind 0 and a Runnable otherwise.
 */
package com.zendaza.argo.Base;

// Runs the BaseActivity action selected by kind, passing the payload.
public final class BaseActivityStringRunnable implements Runnable {
    public final BaseActivity activity;
    public final Object payload;
    public final int kind;

    public BaseActivityStringRunnable(BaseActivity activity, Object payload, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.payload = payload;
    }

    @Override
    public final void run() {
        // A payload that does not match its kind throws ClassCastException when run() executes,
        // not when the runnable is built.
        switch (kind) {
            case 0: { // BaseActivity.showErrorToast(activity, (String) payload)
                String errorMessage = (String) payload;
                BaseActivity.showErrorToast(activity, errorMessage);
                break;
            }
            default: { // BaseActivity.runIfActive(activity, (Runnable) payload)
                Runnable task = (Runnable) payload;
                BaseActivity.runIfActive(activity, task);
                break;
            }
        }
    }
}
