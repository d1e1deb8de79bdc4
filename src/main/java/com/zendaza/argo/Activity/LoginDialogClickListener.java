/*
 * Routes a dialog button click to one of two static LoginActivity handlers chosen by the mode
 * given at construction, so one listener class can serve two dialogs.
 */
package com.zendaza.argo.Activity;

import android.content.DialogInterface;

public final class LoginDialogClickListener implements DialogInterface.OnClickListener {
    public final LoginActivity activity;
    public final int mode;

    public LoginDialogClickListener(final LoginActivity loginActivity, final int n) {
        this.mode = n;
        this.activity = loginActivity;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        // Mode 0 goes to the certify-start handler. Every other value goes to the exit handler,
        // not just 1. Both get the dialog and the clicked button index unchanged.
        switch (this.mode) {
            default: {
                LoginActivity.invokeCertifyExit(this.activity, dialogInterface, n);
                return;
            }
            case 0: {
                LoginActivity.invokeCertifyStart(this.activity, dialogInterface, n);
                return;
            }
        }
    }
}
