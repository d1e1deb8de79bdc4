package com.zendaza.argo.Fragment;

import android.view.View;

/**
 * A single click listener for three UserListFragment handlers: 0 the info hint, 1 the recommend
 * header; any other id goes to the add-user button.
 */
public final class UserListViewClickListener
        implements View.OnClickListener {
    public final int $r8$classId;
    public final UserListFragment f$0;

    public UserListViewClickListener(UserListFragment fragment, int i) {
        this.$r8$classId = i;
        this.f$0 = fragment;
    }

    @Override
    public final void onClick(View v) {
        int i = this.$r8$classId;
        if (i == 0) {
            UserListFragment.forwardInfoHintClick(this.f$0, v);
        } else if (i == 1) {
            UserListFragment.forwardRecommendHeaderClick(this.f$0, v);
        } else {
            UserListFragment.forwardAddUserClick(this.f$0, v);
        }
    }
}
