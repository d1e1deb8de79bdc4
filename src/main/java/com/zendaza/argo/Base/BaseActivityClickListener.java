/*
 * Turns a dialog button press into a static BaseActivity call, carrying the activity and a numeric
 * selector so one listener class can serve two dialogs.
 */
package com.zendaza.argo.Base;

import android.content.DialogInterface;

// Forwards a dialog click to the BaseActivity handler selected by kind.
public final class BaseActivityClickListener implements DialogInterface.OnClickListener {
    public final BaseActivity activity;
    public final int kind;

    public BaseActivityClickListener(BaseActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // kind 0 reaches the phone-certification handler. Every other value, not only 1, falls
        // through to the account-block handler.
        switch (kind) {
            case 0:
                BaseActivity.onCertifyPhoneConfirmed(activity, dialog, which);
                break;
            default:
                BaseActivity.onAccountBlockConfirmed(activity, dialog, which);
                break;
        }
    }
}
