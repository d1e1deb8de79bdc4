/*
 * Holds a kind, a target, a user and a flag until a handler or executor runs it; run then passes
 * them to CallFragment.onSaveUserData.
 */
package tasks;

import com.zendaza.argo.Fragment.CallFragment;
import com.zendaza.argo.Model.UserInfo;

/**
 * Runnable carrying a user and a flag to its target. Kind 2 (the one CallFragment posts) saves the
 * peer's data on the fragment's handler thread; the target must then be a CallFragment.
 */
public final class UserInfoTask implements Runnable {
    public final int kind;
    public final Object target;
    public final UserInfo userInfo;
    public final boolean flag;

    public UserInfoTask(int kind, Object target, UserInfo userInfo, boolean flag) {
        this.kind = kind;
        this.target = target;
        this.userInfo = userInfo;
        this.flag = flag;
    }

    @Override
    public void run() {
        // Whatever the kind, the default branch is taken and target is cast to CallFragment, so a
        // target of another type throws ClassCastException.
        switch (kind) {
            default:
                CallFragment.onSaveUserData((CallFragment) target, flag, userInfo);
                break;
        }
    }
}
