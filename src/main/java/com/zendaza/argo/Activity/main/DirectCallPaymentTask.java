/*
 * Runs on the Timer's thread and counts ticks under a lock on the task. Each time the counter
 * reaches the term it posts deferred work to the UI thread, unless the call is finishing or
 * disconnecting. runDoPayment, reached through the static invoke method, calls doPayment with a
 * null argument.
 */
package com.zendaza.argo.Activity.main;

import java.util.TimerTask;

/**
 * Runs once per timer tick and triggers a payment every term ticks, e.g. 60 ticks of one second
 * give one payment a minute.
 */
class DirectCallPaymentTask extends TimerTask implements DirectCallActivity.PaymentCallback {
    /**
     * The ticks since the last payment, always between 0 and term - 1 once run returns.
     */
    int time;
    final int term;
    final DirectCallActivity activity;

    public DirectCallPaymentTask(DirectCallActivity outer) {
        this.activity = outer;
        this.term = 60;
        this.time = 0;
    }

    public static void invokeRunDoPayment(DirectCallPaymentTask task) {
        task.runDoPayment();
    }

    private void runDoPayment() {
        // The null argument is passed straight through to the activity.
        activity.doPayment(null);
    }

    @Override
    public void run() {
        synchronized (this) {
            time++;
            if (time >= term) {
                time = 0;

                // No payment once the activity is finishing or the call is being torn down; the
                // counter still resets.
                if (!activity.isFinishing() &&
                    activity.isDisconnecting != true) {
                    activity.runOnUiThread(new DeferredActionRunnable(4, this));
                }
            }
        }
    }
}
