/*
 * Click listener for two user profile controls. Selector 0 runs the action button handler, and any
 * other value toggles the favorite state, each through a static helper that receives the activity
 * and the clicked view.
 */
package com.zendaza.argo.Activity.main;

import android.view.View;

public final class UserProfileClickListener implements View.OnClickListener {
    public final UserProfileDialogActivity activity;
    public final int selector;

    public UserProfileClickListener(UserProfileDialogActivity userProfileDialogActivity, int selector) {
        this.selector = selector;
        this.activity = userProfileDialogActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.selector) {
            case 0:
                UserProfileDialogActivity.handleActionClick(this.activity, view);
                return;
            default:
                UserProfileDialogActivity.toggleFavoriteClick(this.activity, view);
                return;
        }
    }
}
