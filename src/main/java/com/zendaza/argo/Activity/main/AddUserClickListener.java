package com.zendaza.argo.Activity.main;

import android.view.View;

/**
 * Mode 0 opens the nickname dialog, mode 1 sets the type, and any other mode cancels.
 */
public final class AddUserClickListener implements View.OnClickListener {
    public final int mode;
    public final AddUserDialogActivity activity;

    public AddUserClickListener(AddUserDialogActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                AddUserDialogActivity.invokeNickNameDialog(activity, view);
                return;
            case 1:
                AddUserDialogActivity.invokeType(activity, view);
                return;
            default:
                AddUserDialogActivity.invokeCancel(activity, view);
        }
    }
}
