/*
 * Adapts a BaseActivity completion callback to one of two static LoginActivity steps, chosen by
 * the mode fixed at construction.
 */
package com.zendaza.argo.Activity;

import com.zendaza.argo.Base.BaseActivity;

public final class LoginDoneRunner implements BaseActivity.DoneListener {
    public final LoginActivity activity;
    public final int mode;

    public LoginDoneRunner(final LoginActivity loginActivity, final int n) {
        this.mode = n;
        this.activity = loginActivity;
    }

    @Override
    public final void done() {
        // Mode 0 sets up the UI fragment. Any other mode moves on to the next page, so a caller
        // must pass exactly 0 to get the fragment setup.
        switch (this.mode) {
            default: {
                LoginActivity.invokeNextPage(this.activity);
                return;
            }
            case 0: {
                LoginActivity.invokeInitUiFragment(this.activity);
                return;
            }
        }
    }
}
