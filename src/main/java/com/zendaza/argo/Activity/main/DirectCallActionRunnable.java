/*
 * Runs one of several DirectCallActivity actions, chosen by an integer fixed at construction, so
 * one Runnable class can be posted for many different deferred tasks. Index 4 finishes the
 * activity directly, and the other indexes go through the activity's static invoke helpers.
 */
package com.zendaza.argo.Activity.main;

public final class DirectCallActionRunnable implements Runnable {
    public final DirectCallActivity activity;
    /**
     * Action selector. Values 0 through 7 map to the cases below, and any other value falls
     * through to the default.
     */
    public final int indx;

    public DirectCallActionRunnable(DirectCallActivity outer, int runnableIndex) {
        this.indx = runnableIndex;
        this.activity = outer;
    }   
    
    @Override
    public final void run() {
        switch (this.indx) {
            case 0: {
                DirectCallActivity.invokeStartConnectCallee(this.activity);
                break;
            }
            case 1: {
                DirectCallActivity.invokeReleaseWorkerCamera(this.activity);
                break;
            }
            case 2: {
                DirectCallActivity.invokeNewPowerCheck(this.activity);
                break;
            }
            case 3: {
                DirectCallActivity.invokeCameraErrorRetry(this.activity);
                break;
            }
            case 4: {
                this.activity.finish();
                break;
            }
            case 5: {
                DirectCallActivity.invokeReleaseRenderersAndFinish(this.activity);
                break;
            }
            case 6: {
                DirectCallActivity.invokeFaceStickerTabLoad(this.activity);
                break;
            }
            case 7: {
                DirectCallActivity.invokeFaceStickerOff(this.activity);
                break;
            }
            // Catches every unlisted index, for example 8 or -1, and calls
            // invokeStartConnectCallerDelayed.
            default: {
                DirectCallActivity.invokeStartConnectCallerDelayed(this.activity);
            }
        }
    }
}
