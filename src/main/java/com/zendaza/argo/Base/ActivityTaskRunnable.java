/*
 * Runnable that passes its RunFlow owner to one of two static RunFlow methods picked by kind. Kind
 * 0 calls invokeTokenLookupLambda, and any other value calls invokeRetryLambda.
 */
package com.zendaza.argo.Base;

public final class ActivityTaskRunnable implements Runnable {
    public final int kind;
    public final RunFlow owner;

    public ActivityTaskRunnable(RunFlow owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0 -> RunFlow.invokeTokenLookupLambda(owner);
            default -> RunFlow.invokeRetryLambda(owner);
        }
    }
}
