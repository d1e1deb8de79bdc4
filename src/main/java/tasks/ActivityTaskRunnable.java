/*
 * Wraps one call to MainActivity.runDbIndexWork with the activity, the purge flag and the fragment
 * captured at construction, so the work can run on a thread of its own.
 */
package tasks;

import com.zendaza.argo.Activity.MainActivity;
import com.zendaza.argo.Fragment.CallPagerFragment;

/**
 * Body of MainActivity's "db-index" thread: kind 1 runs the like purge (when asked) and the index build.
 */
public final class ActivityTaskRunnable implements Runnable {
    public final MainActivity activity;
    public final boolean purgeLikes;
    public final CallPagerFragment fragment;
    public final int kind;

    public ActivityTaskRunnable(MainActivity activity, boolean purgeLikes, CallPagerFragment fragment, int kind) {
        this.activity = activity;
        this.purgeLikes = purgeLikes;
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void run() {
        // The flag and the fragment reach the static method exactly as they were given to the
        // constructor.
        MainActivity.runDbIndexWork(this.activity, this.purgeLikes, this.fragment);
    }
}
