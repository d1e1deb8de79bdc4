/*
 * Lets one Runnable class defer work for several callback objects. The constructor stores a
 * selector and an untyped target. run() casts the target to the type that selector implies and
 * calls that type's static entry point.
 */
package com.zendaza.argo.Base;

// Runs the callback of the target selected by kind.
public final class BaseActivityDispatchRunnable implements Runnable {
    public final Object target;
    public final int kind;

    public BaseActivityDispatchRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // The target's type is not checked at construction. Pairing a kind with the wrong object
        // therefore fails only later, inside run(), with a ClassCastException.
        switch (kind) {
            case 0: {
                FriendListCallback.showRetryToast((FriendListCallback) target);
                break;
            }
            case 1: {
                FriendsInfoCallback.showRetryToast((FriendsInfoCallback) target);
                break;
            }
            case 2: {
                BeCutoutCallback.showRetryToast((BeCutoutCallback) target);
                break;
            }
            case 3: {
                RegionFilterCallback.showRetryToast((RegionFilterCallback) target);
                break;
            }
            case 4: {
                TokenHeartInfoCallback.showRetryToast((TokenHeartInfoCallback) target);
                break;
            }
            case 5: {
                ProhibitedWordsCallback.invokeRetryToast((ProhibitedWordsCallback) target);
                break;
            }
            case 6: {
                PushTokenTask.invokeUserDeviceInfoSave((PushTokenTask) target);
                break;
            }
            // Every kind above 6, and any negative kind, lands here and must carry a
            // RecommendHostInfoCallback.
            default: {
                RecommendHostInfoCallback.invokeRetryToast((RecommendHostInfoCallback) target);
                break;
            }
        }
    }
}
