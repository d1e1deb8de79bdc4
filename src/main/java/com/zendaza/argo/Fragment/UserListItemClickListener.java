/*
 * Binds a UserListFragment and one FriendItem to a dialog click, so the chosen friend-list handler
 * gets both along with the dialog and the clicked button index. The selector comes last in the
 * constructor and is fixed for the instance, so a given listener always reaches the same handler.
 */
package com.zendaza.argo.Fragment;

import android.content.DialogInterface;

import com.zendaza.argo.Model.FriendItem;

public final class UserListItemClickListener
        implements DialogInterface.OnClickListener {
    public final int $r8$classId;
    public final UserListFragment f$0;
    public final FriendItem f$1;

    public UserListItemClickListener(UserListFragment fragment, FriendItem item, int id) {
        this.$r8$classId = id;
        this.f$0 = fragment;
        this.f$1 = item;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        int classId = this.$r8$classId;
        // Id 0 and id 1 go to their own handlers; every other id, not only 2, goes to
        // the delete-after-dialog handler.
        if (classId == 0) {
            UserListFragment.forwardFriendRequestDialog(this.f$0, this.f$1, dialog, i);
        } else if (classId == 1) {
            UserListFragment.forwardDeleteFriendConfirm(this.f$0, this.f$1, dialog, i);
        } else {
            UserListFragment.forwardDeleteFriendAfterDialog(this.f$0, this.f$1, dialog, i);
        }
    }
}
