/*
 * Runnable bound to a DoneFlow and its DoneListener. When run, kind 0 calls
 * DoneFlow.invokeFailureLambda, and any other kind calls invokeSuccessLambda; both receive the
 * owner and listener stored here.
 */
package com.zendaza.argo.Base;

public final class DoneRunnable implements Runnable {
    public final int kind;
    public final DoneFlow owner;
    public final BaseActivity.DoneListener listener;

    public DoneRunnable(DoneFlow owner, BaseActivity.DoneListener listener, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0 -> DoneFlow.invokeFailureLambda(owner, listener);
            default -> DoneFlow.invokeSuccessLambda(owner, listener);
        }
    }
}
