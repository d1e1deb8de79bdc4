/*
 * Binds a UserInfo to a dialog button. onClick passes the user, the dialog and the pressed button
 * index to DirectCallActivity. It calls the accept-dialog callback when kind is 0 and the decline
 * callback for any other kind.
 */
package com.zendaza.argo.Activity.main;

import android.content.DialogInterface;

import com.zendaza.argo.Model.UserInfo;

/**
 * Dialog click listener that forwards to one of two DirectCallActivity callbacks, chosen by kind.
 */
public final class UserInfoClickListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final DirectCallActivity activity;
    public final UserInfo info;

    public UserInfoClickListener(DirectCallActivity activity, UserInfo info, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.info = info;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog is not dismissed here; whether it closes depends on the chosen callback.
        switch (kind) {
            case 0:
                DirectCallActivity.invokeFriendRequestAcceptDialog(activity, info, dialog, which);
                return;
            default:
                DirectCallActivity.invokeFriendRequestDecline(activity, info, dialog, which);
        }
    }
}
