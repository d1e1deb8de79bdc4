/*
 * Binds a user profile activity to two callbacks. Done starts a chat with the user. onResult
 * applies a profile image from a result the database executor must deliver as an Object array,
 * since the cast fails otherwise.
 */
package com.zendaza.argo.Activity.main;

import com.zendaza.argo.Base.BaseActivity;
import com.zendaza.argo.Utils.DbExecutor;

public final class UserProfileCallback implements BaseActivity.DoneListener, DbExecutor.Callback {
    public final UserProfileDialogActivity activity;

    public UserProfileCallback(UserProfileDialogActivity userProfileDialogActivity) {
        this.activity = userProfileDialogActivity;
    }

    @Override
    public void done() {
        UserProfileDialogActivity.startChatWithUser(this.activity);
    }

    @Override
    public void onResult(Object obj) {
        UserProfileDialogActivity.applyProfileImage(this.activity, (Object[]) obj);
    }
}
