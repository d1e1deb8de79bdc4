/*
 * Dialog button handler for the chat screen's back press flow. Selector 0 confirms going back with
 * the cutout handling, and any other value confirms exit. The field called activity holds the
 * BackPressCallback, which is passed on with the dialog and the pressed button code.
 */
package com.zendaza.argo.Activity.main;

import android.content.DialogInterface;

public final class ChatDialogClickListener implements DialogInterface.OnClickListener {
    public final ChatDialogActivity.BackPressCallback activity;
    public final int selector;

    public ChatDialogClickListener(ChatDialogActivity.BackPressCallback callback, int selector) {
        this.selector = selector;
        this.activity = callback;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.selector) {
            case 0:
                ChatDialogActivity.BackPressCallback.forwardBackWithCutoutConfirm(this.activity, dialogInterface, which);
                return;
            default:
                ChatDialogActivity.BackPressCallback.forwardExitConfirm(this.activity, dialogInterface, which);
                return;
        }
    }
}
