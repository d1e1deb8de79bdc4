/*
 * Dialog button handler shared by three activities. The selector chosen at construction picks
 * which static helper receives the click, and the stored activity and argument are cast to match
 * that choice. The stored position is passed through unchanged, beside the dialog and the pressed
 * button code.
 */
package com.zendaza.argo.Activity.main;

import android.content.DialogInterface;
import android.widget.EditText;

import com.zendaza.argo.Base.BaseActivity;

public final class ActivityDialogListener implements DialogInterface.OnClickListener {
    public final BaseActivity activity;
    public final Object argument;
    public final int position;
    public final int selector;

    public ActivityDialogListener(BaseActivity baseActivity, Object argument, int position, int selector) {
        this.selector = selector;
        this.activity = baseActivity;
        this.argument = argument;
        this.position = position;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Selector 0 expects a ChatDialogActivity with a String, and 1 a ChatMessageEditActivity
        // with an EditText. Any other value needs a MyProfileDialogActivity with a String.
        switch (this.selector) {
            case 0:
                ChatDialogActivity.forwardPermissionRationale((ChatDialogActivity) this.activity, (String) this.argument, this.position, dialogInterface, which);
                return;
            case 1:
                ChatMessageEditActivity.invokeTextDialogConfirm((ChatMessageEditActivity) this.activity, (EditText) this.argument, this.position, dialogInterface, which);
                return;
            default:
                MyProfileDialogActivity.requestPermissionAgain((MyProfileDialogActivity) this.activity, (String) this.argument, this.position, dialogInterface, which);
                return;
        }
    }
}
