/*
 * Wraps a loading-indicator change on a LoginScreenBridge as a Runnable, so it can be handed to
 * any API that takes a task and run later.
 */
package com.zendaza.argo.Activity;

/**
 * Runnable that shows or dismisses loading on the LoginScreenBridge owner.
 */
public final class LoginTaskRunnable implements Runnable
{
    public final LoginScreenBridge owner;
    public final int mode;

    public LoginTaskRunnable(final LoginScreenBridge owner, final int n) {
        this.mode = n;
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Mode 0 shows loading. Every other value, including negatives, dismisses it. The owner is
        // passed to a static bridge method rather than called directly.
        switch (this.mode) {
            default: {
                LoginScreenBridge.invokeDismissLoading(this.owner);
                return;
            }
            case 0: {
                LoginScreenBridge.invokeShowLoading(this.owner);
                return;
            }
        }
    }
}
