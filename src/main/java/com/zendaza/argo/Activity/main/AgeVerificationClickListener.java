/*
 * One click listener class serves four buttons of the age verification screen. The selector fixed
 * at construction maps 0 to start, 1 to finish, 2 to shutter and any other value to retry, and
 * each case goes through a static helper that receives the activity and the clicked view.
 */
package com.zendaza.argo.Activity.main;

import android.view.View;

public final class AgeVerificationClickListener implements View.OnClickListener {
    public final AgeVerificationActivity activity;
    public final int selector;

    public AgeVerificationClickListener(AgeVerificationActivity ageVerificationActivity, int selector) {
        this.selector = selector;
        this.activity = ageVerificationActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.selector) {
            case 0:
                AgeVerificationActivity.handleStartClick(this.activity, view);
                return;
            case 1:
                AgeVerificationActivity.handleFinishClick(this.activity, view);
                return;
            case 2:
                AgeVerificationActivity.handleShutterClick(this.activity, view);
                return;
            default:
                AgeVerificationActivity.handleRetryClick(this.activity, view);
                return;
        }
    }
}
