/*
 * Periodic timer task that never runs work on the timer thread itself: each tick hands a task to
 * the client's executor, and once that executor refuses work the timer task cancels itself.
 */
package com.zendaza.argo.WebRTC;

import java.util.TimerTask;

/**
 * The stats timer task of PeerConnectionClient.enableStatsEvents: each tick asks for the stats on
 * the client's executor.
 */
class StatsTimerTask extends TimerTask {
    private final PeerConnectionClient client;

    StatsTimerTask(PeerConnectionClient client) {
        this.client = client;
    }

    /**
     * Static entry point that asks the given task's client for its stats.
     */
    public static void dispatchTask(StatsTimerTask task) {
        task.client.getStats();
    }

    @Override
    public void run() {
        try {
            client.executor.execute(new ChannelCloseTask(1, this));
        } catch (java.util.concurrent.RejectedExecutionException e) {
            cancel();
        }
    }
}
