/*
 * Click listener that binds a UserListItem to a UserManageAdapter. On click it passes the item and
 * the clicked View to onUserClick when type is 0, or to onUserActionClick for any other value.
 */
package com.zendaza.argo.Adapter;

import android.view.View;

import com.zendaza.argo.Model.UserListItem;

public final class UserManageClickListener implements View.OnClickListener {

    // Selects which click handler of the adapter runs.
    public final int type;

    public final UserManageAdapter adapter;

    public final UserListItem item;

    public UserManageClickListener(UserManageAdapter userManageAdapter, UserListItem userListItem, int type) {
        this.type = type;
        this.adapter = userManageAdapter;
        this.item = userListItem;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                UserManageAdapter.onUserClick(this.adapter, this.item, view);
                return;
            default:
                UserManageAdapter.onUserActionClick(this.adapter, this.item, view);
                return;
        }
    }
}
