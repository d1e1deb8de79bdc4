/*
 * Runs on the Timer's thread and counts ticks under a lock on the task. If the activity is
 * destroyed, or is no longer the one MainActivity.getThis returns, the task cancels the whole
 * timer. Otherwise it posts updateSessionAndInfo(true) to the UI thread once per term, but only
 * while the activity is not finishing and the home key flag is clear. At one tick a second the
 * refresh comes every five minutes.
 */
package com.zendaza.argo.Activity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Periodic tick that refreshes the session every 300 ticks; the tick length depends on the
 * schedule given to the timer.
 */
class SessionRefreshTask extends TimerTask {
    /**
     * The tick count since the last refresh, read and written only inside the synchronized block
     * in run.
     */
    int time;
    final MainActivity activity;
    final Timer timer;
    final int term;

    public SessionRefreshTask(MainActivity activity, Timer timer) {
        this.activity = activity;
        this.timer = timer;
        this.term = 300;
        this.time = 0;
    }

    @Override
    public void run() {
        // Locks on this task so the counter and the cancel checks read a consistent state.
        synchronized (this) {
            if (this.activity.isDestroyed()) {
                // Timer.cancel stops the timer and discards every task scheduled on it, not only
                // this one.
                this.timer.cancel();
                return;
            } else if (MainActivity.getThis() != this.activity) {
                // A replaced activity cancels its own timer so only the current instance keeps
                // refreshing.
                this.timer.cancel();
            } else {
                // refresh the session once every "term" ticks
                int elapsed = time + 1;
                this.time = elapsed;
                if (elapsed >= this.term) {
                    // The counter resets even when the refresh is skipped, so the next try is a
                    // full term later.
                    this.time = 0;
                    if (!this.activity.isFinishing()) {
                        if (!this.activity.isHomeKeyPressed) {
                            this.activity.runOnUiThread(() -> runUpdateSessionAndInfo(this.activity));
                        }
                    }
                }
            }
        }
    }

    private static void runUpdateSessionAndInfo(MainActivity activity) {
        activity.updateSessionAndInfo(true);
    }

    /**
     * Calls the refresh directly on the caller's thread, without the destroyed, finishing or
     * home-key checks that run applies.
     */
    static void runDelayedTask(SessionRefreshTask task) {
        runUpdateSessionAndInfo(task.activity);
    }
}
