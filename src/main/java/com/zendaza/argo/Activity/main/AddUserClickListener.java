package com.zendaza.argo.Activity.main;

import android.view.View;

/**
 * Mode 0 is a tap on the dialog background (hides the keyboard), mode 1 adds the user, and any
 * other mode goes back.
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
                AddUserDialogActivity.invokeLayoutClick(activity, view);
                return;
            case 1:
                AddUserDialogActivity.invokeAddUserClick(activity, view);
                return;
            default:
                AddUserDialogActivity.invokeBackClick(activity, view);
        }
    }
}
