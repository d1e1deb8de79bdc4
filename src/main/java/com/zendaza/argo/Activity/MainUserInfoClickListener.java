/*
 * Dialog click listener for a friend-request prompt: it binds a MainActivity and the requesting
 * UserInfo so that the button handler knows which user to act on.
 */
package com.zendaza.argo.Activity;

import android.content.DialogInterface;

import com.zendaza.argo.Model.UserInfo;

public final class MainUserInfoClickListener implements DialogInterface.OnClickListener
{
    public final int mode;
    public final MainActivity activity;
    public final UserInfo user;

    public MainUserInfoClickListener(final MainActivity mainActivity, final UserInfo user, final int n) {
        this.mode = n;
        this.activity = mainActivity;
        this.user = user;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        // Mode 0 accepts the request and every other mode ignores it. Both receive the same stored
        // user along with the dialog and button index, so one instance is built per button.
        switch (this.mode) {
            default: {
                MainActivity.ignoreFriendRequest(this.activity, this.user, dialogInterface, n);
                return;
            }
            case 0: {
                MainActivity.acceptFriendRequest(this.activity, this.user, dialogInterface, n);
                return;
            }
        }
    }
}
