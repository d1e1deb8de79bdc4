/*
 * Adapts a dialog button click to one of two CallPagerFragment static handlers, chosen by the
 * operation code fixed at construction, and passes the dialog and the pressed button through
 * unchanged.
 */
package com.zendaza.argo.Fragment;

import android.content.DialogInterface;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final CallPagerFragment fragment;
    public final int operation;

    public DialogClickListener(CallPagerFragment fragment, int n) {
        this.operation = n;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.operation) {
            default: {
                CallPagerFragment.confirmStartMatchDisconnect(this.fragment, dialogInterface, which);
                return;
            }
            // Code 0 ends at the purchase confirmation; every other code goes to the
            // match-disconnect confirmation.
            case 0: 
        }
        CallPagerFragment.confirmPurchaseDialog(this.fragment, dialogInterface, which);
    }
}
