/*
 * Completes an RpcCall once a scheduling step reports back. An exception fails the call.
 * Otherwise, when waitForCompletion is set, a high-priority upload runs on a new thread and the
 * caller waits at most two seconds for it. The call is then completed with the deferred task.
 */
package app.dispatch;

import calls.RpcCall;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import tasks.PendingResult;
import tasks.TaskExecutors;

import transport.ScheduleCallback;

public final class TimedCompletionListener implements ScheduleCallback {
    public final AdultCheckCancelAction owner;
    public final RpcCall callback;
    public final boolean waitForCompletion;
    public final PendingResult deferredTask;

    public TimedCompletionListener(final AdultCheckCancelAction owner, final RpcCall callback, boolean waitForCompletion, PendingResult deferredTask) {
        this.owner = owner;
        this.callback = callback;
        this.waitForCompletion = waitForCompletion;
        this.deferredTask = deferredTask;
    }

    @Override
    public final void onResult(final Exception exception) {
        final RpcCall completion = this.callback;
        // A non-null exception fails the call and skips the upload and the wait entirely.
        if (exception != null) {
            completion.trySetException(exception);
            return;
        }
        if (this.waitForCompletion) {
            final CountDownLatch latch = new CountDownLatch(1);
            // DispatchTask kind 0 uploads through the owner's transport and counts the latch down
            // even when the upload fails.
            new Thread(new DispatchTask(0, this.owner, latch)).start();
            final TimeUnit unit = TimeUnit.SECONDS;
            final ExecutorService executor = TaskExecutors.defaultExecutor;
            // Waits up to two seconds even when interrupted, then restores the interrupt flag.
            boolean interrupted = false;
            try {
                long remaining = unit.toNanos(2L);
                final long deadline = System.nanoTime() + remaining;
                while (true) {
                    try {
                        // The await result is not checked, so both a timeout and a countdown break
                        // the loop. After an interrupt the wait resumes with the time left:
                        // interrupted 0.5 s in, it waits about 1.5 s more. Once the deadline has
                        // passed, remaining is zero or negative and await returns at once.
                        latch.await(remaining, TimeUnit.NANOSECONDS);
                        break;
                    } catch (final InterruptedException ex) {
                        interrupted = true;
                        remaining = deadline - System.nanoTime();
                    }
                }
            } finally {
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        // Runs whether the upload finished or the wait timed out, so the call is completed with
        // the deferred task either way.
        completion.trySetResult(this.deferredTask);
    }
}
