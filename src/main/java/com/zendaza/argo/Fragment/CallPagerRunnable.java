/*
 * Wraps one CallPagerFragment with a selector so that one step of that fragment can be posted as a
 * Runnable. run() maps ids 0 to 5 to start, stop, resume, pause, refresh and reset, and any other
 * id to onPagerFinish. Unlike the generic runnables beside it, the constructor takes the fragment
 * first and the id second.
 */
package com.zendaza.argo.Fragment;

public final class CallPagerRunnable
        implements Runnable {
    public final int $r8$classId;
    public final CallPagerFragment f$0;

    public CallPagerRunnable(CallPagerFragment fragment, int i) {
        this.$r8$classId = i;
        this.f$0 = fragment;
    }

    @Override
    public final void run() {
        switch (this.$r8$classId) {
            case 0:
                CallPagerFragment.onPagerStart(this.f$0);
                return;
            case 1:
                CallPagerFragment.onPagerStop(this.f$0);
                return;
            case 2:
                CallPagerFragment.onPagerResume(this.f$0);
                return;
            case 3:
                CallPagerFragment.onPagerPause(this.f$0);
                return;
            case 4:
                CallPagerFragment.onPagerRefresh(this.f$0);
                return;
            case 5:
                CallPagerFragment.onPagerReset(this.f$0);
                return;
            default:
                CallPagerFragment.onPagerFinish(this.f$0);
        }
    }
}
