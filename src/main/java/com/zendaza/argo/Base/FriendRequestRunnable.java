/*
 * Packs the arguments for one of two deferred calls into a Runnable. The constructor used decides
 * the call, and run() performs it.
 */
package com.zendaza.argo.Base;

import com.zendaza.argo.Model.UserInfo;

// kind 0 inserts a friend locally; kind 1 saves my info on the activity.
public final class FriendRequestRunnable implements Runnable {
    public final UserInfo user;
    // FriendRequestSubType for kind 0, BaseActivity for kind 1
    public final Object target;
    /**
     * friendId is passed as the id argument in both branches.
     */
    public final String friendId;
    public final int kind;

    public FriendRequestRunnable(UserInfo user, ArgoConstants.FriendRequestSubType subType, String friendId) {
        this.kind = 0;
        this.user = user;
        this.target = subType;
        this.friendId = friendId;
    }

    public FriendRequestRunnable(BaseActivity target, String friendId, UserInfo user) {
        this.kind = 1;
        this.target = target;
        this.friendId = friendId;
        this.user = user;
    }

    @Override
    public final void run() {
        // The casts cannot fail on type. kind is final, and each constructor sets it together with
        // a target of the matching parameter type: 0 with a FriendRequestSubType, 1 with a
        // BaseActivity.
        switch (kind) {
            case 0: {
                ArgoConstants.FriendRequestSubType subType = (ArgoConstants.FriendRequestSubType) target;
                UserInfoLookupCallback.insertFriendLocally(user, subType, friendId);
                break;
            }
            default: {
                BaseActivity.procMyInfoSave((BaseActivity) target, friendId, user);
                break;
            }
        }
    }
}
