/*
 * Defers one of ten static handlers behind a single Runnable. The constructor stores a selector
 * and one argument, and run() casts the argument to the type that selector's handler expects and
 * calls it. The selector must match the argument's type, or the cast throws ClassCastException
 * when run() executes, not at construction. Both fields are final, so an instance can be posted
 * more than once and makes the same call each time.
 */
package com.zendaza.argo.Fragment;

import com.zendaza.argo.Model.HistoryIconItem;

public final class ActionRunnable
        implements Runnable {
    public final int $r8$classId;
    public final Object f$0;

    public ActionRunnable(int i, Object obj) {
        this.$r8$classId = i;
        this.f$0 = obj;
    }

    @Override
    public final void run() {
        // Ids 0 through 8 each name one handler. Any other id, negative ones included, falls to
        // the default and runs startProgressBar on a VideoPagerFragment.
        switch (this.$r8$classId) {
            case 0:
                AdLoadListener.showAdIfNeeded((AdLoadListener) this.f$0);
                return;
            case 1:
                FirstFrameListener.runFirstFrameSetup((FirstFrameListener) this.f$0);
                return;
            case 2:
                CallPageChangeListener.runReturnedToPreviewCheck((CallPageChangeListener) this.f$0);
                return;
            case 3:
                HistoryFriendRequestToast.clickAnimation((HistoryFriendRequestToast) this.f$0);
                return;
            case 4:
                GoogleCredentialCallback.clickAnimation((GoogleCredentialCallback) this.f$0);
                return;
            case 5:
                FaceGateToAwsChain.dispatchFaceMiss((FaceGateToAwsChain) this.f$0);
                return;
            case 6:
                LogoutDeviceInfoCallback.dispatchLogoutSuccess((LogoutDeviceInfoCallback) this.f$0);
                return;
            case 7:
                final String id = (String) this.f$0;
                HistoryFragment.handleHistoryId(id);
                return;
            case 8:
                final HistoryIconItem item = (HistoryIconItem) this.f$0;
                HistoryFragment.handleHistoryIcon(item);
                return;
            default:
                final VideoPagerFragment pagerFragment = (VideoPagerFragment) this.f$0;
                VideoPagerFragment.startProgressBar(pagerFragment);
        }
    }
}
