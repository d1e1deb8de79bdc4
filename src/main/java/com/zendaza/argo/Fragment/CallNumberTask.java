/*
 * Packs a fragment, a string and an operation code into a Runnable that later calls one
 * CallPagerFragment static handler.
 */
package com.zendaza.argo.Fragment;

public final class CallNumberTask implements Runnable {
    public final CallPagerFragment fragment;
    public final int operation;
    public final String text;

    public CallNumberTask(CallPagerFragment fragment, String s, int n) {
        this.operation = n;
        this.fragment = fragment;
        this.text = s;
    }

    @Override
    public final void run() {
        switch (this.operation) {
            default: {
                CallPagerFragment.applyFoundUserNow(this.fragment, this.text);
                return;
            }
            // Code 0 breaks out to the error report; any other code, negatives included, applies
            // the text as the found user.
            case 0: 
        }
        CallPagerFragment.reportErrorNow(this.fragment, this.text);
    }
}
