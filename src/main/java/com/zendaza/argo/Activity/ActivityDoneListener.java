package com.zendaza.argo.Activity;

import com.zendaza.argo.Base.BaseActivity;

/**
 * Shared callback keyed by kind. Note that onActivityResult() ignores kind and always casts target to
 * AgeRestrictionActivity.
 */
public final class ActivityDoneListener
        implements IdentifyVerificationActivity.CheckListener, BaseActivity.DoneListener, androidx.activity.result.ActivityResultCallback {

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
        switch (kind) {
            case 0:
                IdentifyVerificationActivity$2.runAppFinish((IdentifyVerificationActivity$2) target);
                return;
            case 1:
                LoginActivity$2.invokeLoginProcess((LoginActivity$2) target);
                return;
            case 2:
                LoginActivity$3.invokeUserCheck((LoginActivity$3) target);
                return;
            default:
                MainActivity$1.runPreviewTokenUpdate((MainActivity$1) target);
                return;
        }
    }
}
