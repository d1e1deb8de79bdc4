package com.zendaza.argo.Fragment;

/**
 * Id 0 runs updateList; every other id runs reloadList.
 */
public final class UserListRunnable
        implements Runnable {
    public final int $r8$classId;
    public final UserListFragment f$0;

    public UserListRunnable(UserListFragment fragment, int i) {
        this.$r8$classId = i;
        this.f$0 = fragment;
    }

    @Override
    public final void run() {
        int i = this.$r8$classId;
        if (i == 0) {
            UserListFragment.updateList(this.f$0);
        } else {
            UserListFragment.reloadList(this.f$0);
        }
    }
}
