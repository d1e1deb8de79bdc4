package com.zendaza.argo.Activity.main;

import Q.A0_2;

import android.net.Uri;
import android.view.View;

import com.zendaza.argo.Base.BaseActivity;

import f.b_2;

/**
 * Adapter for three callback interfaces that share one target, so each method works only if target
 * is the type that method casts to.
 */
public final class ActivityCallbackWrapper implements Q.u_2, b_2, BaseActivity.DoneListener {
    public final Object target;

    public ActivityCallbackWrapper(Object obj) {
        this.target = obj;
    }

    @Override
    public void b(Object obj) {
        // Expects target to be a ChatDialogActivity and obj to be a Uri.
        ChatDialogActivity.forwardNewPicture((ChatDialogActivity) this.target, (Uri) obj);
    }

    @Override
    public A0_2 d(View view, A0_2 insets) {
        // Expects target to be an AgeVerificationActivity and returns that handler's insets
        // unchanged to the caller.
        return AgeVerificationActivity.applyEdgeInsets((AgeVerificationActivity) this.target, view, insets);
    }

    @Override
    public void done() {
        // Expects target to be a DirectCallListener.
        DirectCallActivity.invokeProfileDoneListener((DirectCallListener) this.target);
    }
}
