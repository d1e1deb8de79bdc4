/*
 * Wraps one object and a selector into a Runnable, so fifteen small follow-up actions can be
 * posted without separate classes. The actions span the name change, chat, direct call, friend,
 * purchase and user profile screens. The target is stored as Object and cast in run to the type
 * the chosen branch needs, which may be a callback, an activity, a View, a String or a
 * SurfaceTexture.
 */
package com.zendaza.argo.Activity.main;

import android.graphics.SurfaceTexture;
import android.view.View;

public final class DeferredActionRunnable implements Runnable {
    public final int selector;
    public final Object target;

    public DeferredActionRunnable(int selector, Object target) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.selector) {
            case 0:
                ChangeNameDialogActivity.NameTextWatcher.updateTextCount((ChangeNameDialogActivity.NameTextWatcher) this.target);
                return;
            case 1:
                // Case 1 casts the target to the activity itself, not to NameTextWatcher as case 0
                // does, so it must be built with a ChangeNameDialogActivity.
                ChangeNameDialogActivity.NameTextWatcher.filterNameInput((ChangeNameDialogActivity) this.target);
                return;
            case 2:
                ChatDialogActivity.ImageLoadCallback.forwardImageExpiredToast((ChatDialogActivity.ImageLoadCallback) this.target);
                return;
            case 3:
                DirectCallActivity.RetryCallback.showRetryToast((DirectCallActivity.RetryCallback) this.target);
                return;
            case 4:
                DirectCallActivity.PaymentCallback.invokeDoPayment((DirectCallActivity.PaymentCallback) this.target);
                return;
            case 5:
                DirectCallActivity.SettingsRestoreCallback.restoreLastSettings((DirectCallActivity.SettingsRestoreCallback) this.target);
                return;
            case 6:
                DirectCallActivity.FrameReceiverCallback.startReceivingFrames((DirectCallActivity.FrameReceiverCallback) this.target);
                return;
            case 7:
                DirectCallActivity.CallTimeoutCallback.sendCancelOnTimeout((DirectCallActivity.CallTimeoutCallback) this.target);
                return;
            case 8:
                DirectCallActivity.FinishCallback.finishActivity((DirectCallActivity.FinishCallback) this.target);
                return;
            case 9:
                FriendStatusChangeHandler.invokeNotifyAddUser((String) this.target);
                return;
            case 10:
                ((SurfaceTexture) this.target).release();
                return;
            case 11:
                ChatDialogActivity.forwardImageSendFailure((ChatDialogActivity) this.target);
                return;
            case 12:
                PurchaseActivity.refreshTokenText((PurchaseActivity) this.target);
                return;
            case 13:
                UserProfileDialogActivity.reEnableView((View) this.target);
                return;
            // Selector 14 and any value outside 0 to 13 call showSendFriendToast.
            default:
                UserProfileDialogActivity.showSendFriendToast((UserProfileDialogActivity) this.target);
                return;
        }
    }
}
