package com.zendaza.argo.Activity;

/**
 * Runnable that shows or dismisses loading on the LoginActivity$3 owner.
 */
public final class LoginTaskRunnable implements Runnable
{
    public final LoginActivity$3 owner;
    public final int mode;

    public LoginTaskRunnable(final LoginActivity$3 owner, final int n) {
        this.mode = n;
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Mode 0 shows loading; any other mode dismisses it.
        switch (this.mode) {
            default: {
                LoginActivity$3.invokeDismissLoading(this.owner);
                return;
            }
            case 0: {
                LoginActivity$3.invokeShowLoading(this.owner);
                return;
            }
        }
    }
}
