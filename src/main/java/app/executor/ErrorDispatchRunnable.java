/*
 * Runnable that carries an owning listener and a failure, and passes that failure to the callback
 * obtained from the owner each time it runs.
 */
package app.executor;

import errors.AuthFailure;

import runtime.IntrinsicChecks;

// Delivers an error to the owner's callback.
public final class ErrorDispatchRunnable implements Runnable {
    /**
     * Branch selector fixed at construction; 0 takes the first case and any other value the
     * default, which performs the same steps.
     */
    public final int kind;
    public final AuthCompleteListener owner;
    public final AuthFailure event;

    public ErrorDispatchRunnable(AuthCompleteListener owner, AuthFailure event, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.event = event;
    }

    public final void run() {
        switch (this.kind) {
            case 0:
                AuthCompleteListener owner = this.owner;
                // Both parameter checks run before getCallback, so the owner and event are checked
                // before any callback is fetched or invoked.
                IntrinsicChecks.requireParameter(owner, "this$0");
                AuthFailure event = this.event;
                IntrinsicChecks.requireParameter(event, "$e");
                owner.getCallback().onError(event);
                return;
            default:
                AuthCompleteListener owner2 = this.owner;
                IntrinsicChecks.requireParameter(owner2, "this$0");
                AuthFailure event2 = this.event;
                IntrinsicChecks.requireParameter(event2, "$e");
                owner2.getCallback().onError(event2);
                return;
        }
    }
}
