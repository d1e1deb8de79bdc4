/*
 * Defers a peer-reaction call that carries text, an index and a timestamp, and routes it either to
 * DirectCallActivity or to CallPagerFragment. The target is kept as an Object and cast only in
 * run(), so its runtime class must match the type given to the constructor.
 */
package com.zendaza.argo.Activity.main;

import com.zendaza.argo.Fragment.CallPagerFragment;

public final class CallDispatchRunnable implements Runnable {
    public final Object target;
    public final String text;

    public final int index;
    public final long timestamp;

    public CallDispatchRunnable(Object target, String text, int index, long timestamp, int type) {
        this.type = type;
        this.target = target;
        this.text = text;
        this.index = index;
        this.timestamp = timestamp;
    }

    public final int type;

    @Override
    public final void run() {
        // Type 0 goes to the activity; any other value goes to the fragment.
        switch (type) {
            case 0:
                DirectCallActivity
                        .invokePeerReactionUi((DirectCallActivity) target, text, index, timestamp);
                break;
            default:
                CallPagerFragment
                        .onPeerReactionNow((CallPagerFragment) target, text, index, timestamp);
        }
    }
}
