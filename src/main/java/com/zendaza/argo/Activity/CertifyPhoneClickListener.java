/*
 * Turns a view click into a static call on CertifyPhoneActivity and passes the clicked view along.
 * Kind 0 reaches onPhoneConfirmClick and any other kind reaches onAuthConfirmClick, so one class
 * can back both handlers.
 */
package com.zendaza.argo.Activity;

import android.view.View;

public final class CertifyPhoneClickListener
        implements View.OnClickListener {

    public final CertifyPhoneActivity activity;
    public final int kind;

    public CertifyPhoneClickListener(CertifyPhoneActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                CertifyPhoneActivity.onPhoneConfirmClick(activity, v);
                return;
            default:
                CertifyPhoneActivity.onAuthConfirmClick(activity, v);
                return;
        }
    }
}
