/*
 * Passes a dialog button press to one of two static HistoryFragment confirmation handlers, chosen
 * by the kind given at construction, along with the dialog and button index.
 */
package com.zendaza.argo.Fragment;

import android.content.DialogInterface;

public final class HistoryDialogClickListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final HistoryFragment fragment;


    public HistoryDialogClickListener(HistoryFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                HistoryFragment.onDeleteConfirmed(fragment, dialog, which);
                break;
            // Any kind other than 0 goes to the token handler.
            default:
                HistoryFragment.onUseTokenConfirmed(fragment, dialog, which);
                break;
        }
    }
}
