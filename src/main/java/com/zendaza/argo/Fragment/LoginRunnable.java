/*
 * Packages a deferred LoginFragment callback as a Runnable. Its action code picks one of three
 * failure or dismissal handlers.
 */
package com.zendaza.argo.Fragment;

public final class LoginRunnable implements Runnable {

    public final int action;
    public final LoginFragment loginFragment;

    public LoginRunnable(LoginFragment loginFragment, int action) {
        this.action = action;
        this.loginFragment = loginFragment;
    }

    // Dispatches to the LoginFragment callback selected by action
    @Override
    public final void run() {
        switch(this.action) {
            case 0:
                LoginFragment.onExternalLoginDismiss(this.loginFragment);
                return;
            case 1:
                LoginFragment.onGoogleTokenVerifyFailed(this.loginFragment);
                return;
            // Any action other than 0 or 1 runs onGoogleSignInFailed.
            default:
                LoginFragment.onGoogleSignInFailed(this.loginFragment);
                return;
        }
    }
}
