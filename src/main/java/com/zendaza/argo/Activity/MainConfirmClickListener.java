/*
 * Dialog click listener that needs no activity reference: it forwards the dialog and button index
 * to one of two static MainActivity handlers picked by mode.
 */
package com.zendaza.argo.Activity;

import android.content.DialogInterface;

public final class MainConfirmClickListener implements DialogInterface.OnClickListener
{
    public final int mode;

    public MainConfirmClickListener(final int mode) {
        this.mode = mode;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        // Mode 0 reaches noOpConfirmClick. All other values reach noOpFriendRequestClick.
        switch (this.mode) {
            default: {
                MainActivity.noOpFriendRequestClick(dialogInterface, n);
                return;
            }
            case 0: {
                MainActivity.noOpConfirmClick(dialogInterface, n);
                return;
            }
        }
    }
}
