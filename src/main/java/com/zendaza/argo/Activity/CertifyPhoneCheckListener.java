/*
 * Adapts CertifyPhoneActivity's CheckListener to one of two static handlers on that activity: kind
 * 0 calls onCertifyDone, and any other kind calls onPhoneNumSent.
 */
package com.zendaza.argo.Activity;

public final class CertifyPhoneCheckListener
        implements CertifyPhoneActivity.CheckListener {

    public final CertifyPhoneActivity activity;
    public final int kind;

    public CertifyPhoneCheckListener(CertifyPhoneActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void done() {
        // Only 0 is tested explicitly; 1, 5 or -1 all reach onPhoneNumSent.
        switch (kind) {
            case 0:
                CertifyPhoneActivity.onCertifyDone(activity);
                return;
            default:
                CertifyPhoneActivity.onPhoneNumSent(activity);
                return;
        }
    }
}
