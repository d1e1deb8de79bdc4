package com.zendaza.argo.Fragment;

/**
 * Id 0 refreshes the own name row; every other id reloads the own profile image.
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
            UserListFragment.forwardRefreshMyUserName(this.f$0);
        } else {
            UserListFragment.forwardRefreshMyProfileImg(this.f$0);
        }
    }
}
