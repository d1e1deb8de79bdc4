/*
 * Defers a UserInfo notice until run executes: callbackType 0 shows ExternalUserCheckCallback's
 * pause notice for the stored info, and any other value shows its deny dialog.
 */
package com.zendaza.argo.Fragment;

import com.zendaza.argo.Model.UserInfo;

public final class UserInfoRunnable implements Runnable {
    public final int callbackType;
    public final ExternalUserCheckCallback owner;
    public final UserInfo info;

    /**
     * Owner and info are stored as given and are read only when run executes.
     */
    public UserInfoRunnable(ExternalUserCheckCallback owner, UserInfo info, int callbackType) {
        this.callbackType = callbackType;
        this.owner = owner;
        this.info = info;
    }

    @Override
    public final void run() {
        switch (callbackType) {
            case 0:
                ExternalUserCheckCallback.showPauseNotice(owner, info);
                break;
            default:
                ExternalUserCheckCallback.showDenyDialog(owner, info);
                break;
        }
    }
}
