/*
 * Posts deferred age verification steps as Runnables without needing a separate class per step.
 * The selector chosen at construction names one of eight static helpers, covering shutter failure,
 * search timeout, finishing as verified, camera task release and retry, resume checks and build
 * failure handling. Only the activity is stored, so each helper receives nothing but the activity.
 */
package com.zendaza.argo.Activity.main;

public final class AgeVerificationRunnable implements Runnable {
    public final AgeVerificationActivity activity;
    public final int selector;

    public AgeVerificationRunnable(AgeVerificationActivity ageVerificationActivity, int selector) {
        this.selector = selector;
        this.activity = ageVerificationActivity;
    }

    @Override
    public final void run() {
        switch (this.selector) {
            case 0:
                AgeVerificationActivity.runShutterFailure(this.activity);
                return;
            case 1:
                AgeVerificationActivity.handleSearchTimeout(this.activity);
                return;
            case 2:
                AgeVerificationActivity.runFinishVerified(this.activity);
                return;
            case 3:
                AgeVerificationActivity.releaseWorkerCameraTask(this.activity);
                return;
            case 4:
                AgeVerificationActivity.runResumeCheck(this.activity);
                return;
            case 5:
                AgeVerificationActivity.handleAwsBuildFailure(this.activity);
                return;
            case 6:
                AgeVerificationActivity.dispatchRetryCamera(this.activity);
                // Values 7 and above, as well as negatives, all refresh the shutter task.
                return;
            default:
                AgeVerificationActivity.refreshShutterTask(this.activity);
                return;
        }
    }
}
