package com.zendaza.argo.Fragment;

import android.view.View;

/**
 * A single click listener for three UserListFragment handlers; any id other than 0 or 1 goes to
 * onEditClick.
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
            UserListFragment.onHeaderClick(this.f$0, v);
        } else if (i == 1) {
            UserListFragment.onSearchClick(this.f$0, v);
        } else {
            UserListFragment.onEditClick(this.f$0, v);
        }
    }
}
