/*
 * Routes one callback object to one of several static handlers, chosen by the integer kind given
 * at construction. done() dispatches on kind: 0 calls KmcAuthResultListener.runAppFinish, 1 calls
 * LoginProcessBridge.invokeLoginProcess, 2 calls LoginScreenBridge.invokeUserCheck, and any other
 * value calls MainMessageHandler.runPreviewTokenUpdate. The caller must pair each kind with a
 * target of the matching type.
 */
package com.zendaza.argo.Activity;

import com.zendaza.argo.Base.BaseActivity;

/**
 * Shared callback keyed by kind. Note that onActivityResult() ignores kind and always casts target to
 * AgeRestrictionActivity.
 */
public final class ActivityDoneListener
        implements IdentifyVerificationActivity.CheckListener, BaseActivity.DoneListener, androidx.activity.result.ActivityResultCallback {

    /**
     * Held as Object and cast inside each branch, so a target of the wrong type fails with
     * ClassCastException only when the callback fires, not at construction.
     */
    public final Object target;
    public final int kind;

    public ActivityDoneListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onActivityResult(Object privacyResult) {
        AgeRestrictionActivity.onPrivacyResult((AgeRestrictionActivity) target, (androidx.activity.result.ActivityResult) privacyResult);
    }

    @Override
    public void done() {
        // Every value outside 0 to 2, negatives included, falls to the default branch.
        switch (kind) {
            case 0:
                KmcAuthResultListener.runAppFinish((KmcAuthResultListener) target);
                return;
            case 1:
                LoginProcessBridge.invokeLoginProcess((LoginProcessBridge) target);
                return;
            case 2:
                LoginScreenBridge.invokeUserCheck((LoginScreenBridge) target);
                return;
            default:
                MainMessageHandler.runPreviewTokenUpdate((MainMessageHandler) target);
                return;
        }
    }
}
