/*
 * Dismiss listener that clears MainActivity's reference to either the rule dialog or the
 * profile-recommend dialog, depending on the mode it was built with.
 */
package com.zendaza.argo.Activity;

import android.content.DialogInterface;

public final class MainDismissListener implements DialogInterface.OnDismissListener
{
    public final int mode;
    public final MainActivity activity;

    public MainDismissListener(final MainActivity mainActivity, final int n) {
        this.mode = n;
        this.activity = mainActivity;
    }

    @Override
    public final void onDismiss(final DialogInterface dialogInterface) {
        // Mode 0 clears the rule dialog. Every other value clears the profile-recommend dialog.
        // The dismissed dialog is passed along so the handler can see which one closed.
        switch (this.mode) {
            default: {
                MainActivity.clearProfileRecommendDialog(this.activity, dialogInterface);
                return;
            }
            case 0: {
                MainActivity.clearRuleDialog(this.activity, dialogInterface);
                return;
            }
        }
    }
}
