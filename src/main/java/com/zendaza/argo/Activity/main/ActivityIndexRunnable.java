/*
 * Hands an activity and an int to a camera error helper. Selector 0 reports a missing camera on an
 * AgeVerificationActivity, and any other selector reports a failed preview open on a
 * DirectCallActivity. The activity is stored as AppCompatActivity and is only cast inside run.
 */
package com.zendaza.argo.Activity.main;

import androidx.appcompat.app.AppCompatActivity;

public final class ActivityIndexRunnable implements Runnable {
    public final AppCompatActivity activity;
    public final int position;
    public final int selector;

    public ActivityIndexRunnable(AppCompatActivity activity, int position, int selector) {
        this.selector = selector;
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void run() {
        switch (this.selector) {
            case 0:
                AgeVerificationActivity.reportNoCamera((AgeVerificationActivity) this.activity, this.position);
                return;
            default:
                DirectCallActivity.invokePreviewCameraOpenFailed((DirectCallActivity) this.activity, this.position);
                return;
        }
    }
}
