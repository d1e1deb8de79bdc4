/*
 * Defers one of two connection steps on DirectCallActivity, carrying an elapsed time and a boolean
 * captured at construction. Index 0 calls invokeStartConnectPreview, and any other index calls
 * invokeStartConnectAfterPreview, each with those two values.
 */
package com.zendaza.argo.Activity.main;

public final class DirectCallLongRunnable implements Runnable {
    public final DirectCallActivity activity;
    public final long elapsed;
    public final int indx;
    /**
     * Flag passed on unchanged to whichever connect step runs.
     */
    public final boolean nwOrNot;

    public DirectCallLongRunnable(DirectCallActivity outer, long elapsedTime, boolean isNwElseWifig, int funcIndex) {
        this.indx = funcIndex;
        this.activity = outer;
        this.elapsed = elapsedTime;
        this.nwOrNot = isNwElseWifig;
    }   
    
    @Override
    public final void run() {
        switch (this.indx) {
            case 0: {
                DirectCallActivity.invokeStartConnectPreview(this.activity, this.elapsed, this.nwOrNot);
                break;
            }
            default: {
                DirectCallActivity.invokeStartConnectAfterPreview(this.activity, this.elapsed, this.nwOrNot);
            }
        }
    }
}
