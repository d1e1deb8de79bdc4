/*
 * Picks the static UserListFragment query by kind when a background executor calls it; the raw
 * Callable returns whatever that query returns.
 */
package tasks;

import com.zendaza.argo.Fragment.UserListFragment;

import java.util.concurrent.Callable;

/**
 * Background database work of the friends list (UserListFragment): kind 2 builds the four friend
 * lists, kind 3 reads the state of the own profile image.
 */
public final class FriendListQueryCallable implements Callable {
    public final int kind;

    public FriendListQueryCallable(int kind) {
        this.kind = kind;
    }

    @Override
    public Object call() {
        // Kind 3 reads the profile image state; every other kind builds the friend lists.
        if (this.kind == 3) {
            return UserListFragment.forwardLoadMyProfileImgState();
        }
        return UserListFragment.forwardBuildFriendLists();
    }
}
