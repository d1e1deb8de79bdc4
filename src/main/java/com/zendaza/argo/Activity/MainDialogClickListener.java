/*
 * Forwards a dialog button click to one of two static MainActivity handlers selected by mode,
 * passing the dialog and button index through.
 */
package com.zendaza.argo.Activity;

import android.content.DialogInterface;

public final class MainDialogClickListener implements DialogInterface.OnClickListener
{
    public final int mode;
    public final MainActivity activity;

    public MainDialogClickListener(final MainActivity mainActivity, final int n) {
        this.mode = n;
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        // Mode 0 reverts the blurry switch. Every other mode confirms deleting the call history,
        // so a wrong mode silently runs the delete path.
        switch (this.mode) {
            default: {
                MainActivity.confirmDeleteCallHistory(this.activity, dialogInterface, n);
                return;
            }
            case 0: {
                MainActivity.revertBlurrySwitch(this.activity, dialogInterface, n);
                return;
            }
        }
    }
}
