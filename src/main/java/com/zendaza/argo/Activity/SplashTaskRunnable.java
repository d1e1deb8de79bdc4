/*
 * Deferred SplashActivity step chosen by a fixed selector: retry permissions, open login, or open
 * the age restriction screen.
 */
package com.zendaza.argo.Activity;

public final class SplashTaskRunnable implements Runnable{
    public final int selector;
    public final SplashActivity activity;

    public SplashTaskRunnable(SplashActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (selector) {
            case 0:
                SplashActivity.retryPermissionRequest(activity);
                break;
            case 1:
                SplashActivity.openLoginScreen(activity);
                break;
            // Any selector other than 0 and 1 opens the age restriction screen.
            default:
                SplashActivity.openAgeRestrictionScreen(activity);
                break;
        }
    }
}
