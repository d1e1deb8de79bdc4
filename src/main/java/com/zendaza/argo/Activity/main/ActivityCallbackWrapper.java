/*
 * Adapts one stored object to three callback interfaces, and each one forwards straight to a
 * static helper with the object cast to the type that helper needs. The interface the instance is
 * registered under therefore decides the required type: a ChatDialogActivity for activity results,
 * an AgeVerificationActivity for window insets, and a DirectCallListener for done.
 */
package com.zendaza.argo.Activity.main;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import android.net.Uri;
import android.view.View;

import com.zendaza.argo.Base.BaseActivity;

import androidx.activity.result.ActivityResultCallback;

public final class ActivityCallbackWrapper implements OnApplyWindowInsetsListener, ActivityResultCallback, BaseActivity.DoneListener {
    public final Object target;

    public ActivityCallbackWrapper(Object obj) {
        this.target = obj;
    }

    @Override
    public void onActivityResult(Object obj) {
        ChatDialogActivity.forwardNewPicture((ChatDialogActivity) this.target, (Uri) obj);
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        return AgeVerificationActivity.applyEdgeInsets((AgeVerificationActivity) this.target, view, insets);
    }

    @Override
    public void done() {
        DirectCallActivity.invokeProfileDoneListener((DirectCallListener) this.target);
    }
}
