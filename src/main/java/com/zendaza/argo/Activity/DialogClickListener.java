/*
 * Forwards an alert-dialog button press, with its dialog and which-button value, to a static
 * handler chosen by kind: 0 is AuthNumCheckCallback.onAlertConfirm, 1 is
 * KmcAuthResultListener.finishAffinityOnConfirm, 2 is CertifyPhoneActivity.onResendConfirm, and
 * any other value is IdentifyVerificationActivity.finishAffinityOnConfirm.
 */
package com.zendaza.argo.Activity;

import android.content.DialogInterface;

public final class DialogClickListener
        implements DialogInterface.OnClickListener {

    /**
     * Cast to whatever type the selected branch expects, and the cast is checked only when a
     * button is pressed.
     */
    public final Object target;
    public final int kind;

    public DialogClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (kind) {
            case 0:
                AuthNumCheckCallback.onAlertConfirm((AuthNumCheckCallback) target, dialogInterface, which);
                return;
            case 1:
                KmcAuthResultListener.finishAffinityOnConfirm((KmcAuthResultListener) target, dialogInterface, which);
                return;
            case 2:
                CertifyPhoneActivity.onResendConfirm((CertifyPhoneActivity) target, dialogInterface, which);
                return;
            default:
                IdentifyVerificationActivity.finishAffinityOnConfirm((IdentifyVerificationActivity) target, dialogInterface, which);
                return;
        }
    }
}
