/*
 * Carries one string into a deferred DirectCallActivity call chosen by index. Index 0 calls
 * invokeReportError, 1 calls invokeCallSendGiftAnim, and any other value calls
 * invokeReceiveGiftAnim, each given the stored message.
 */
package com.zendaza.argo.Activity.main;

public final class DirectCallStringRunnable implements Runnable {
    public final DirectCallActivity activity;
    public final String message;
    public final int indx;

    /**
     * Unlike the other runnables, this constructor takes the string before the index.
     */
    public DirectCallStringRunnable(DirectCallActivity outer, String msg, int funcIndex) {
        this.indx = funcIndex;
        this.activity = outer;
        this.message = msg;
    }   
    
    @Override
    public final void run() {
        switch (this.indx) {
            case 0: {
                DirectCallActivity.invokeReportError(this.activity, this.message);
                break;
            }
            case 1: {
                DirectCallActivity.invokeCallSendGiftAnim(this.activity, this.message);
                break;
            }
            default: {
                DirectCallActivity.invokeReceiveGiftAnim(this.activity, this.message);
            }
        }
    }
}
