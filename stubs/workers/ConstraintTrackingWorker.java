// Stand-in for WorkManager's ConstraintTrackingWorker state (AndroidX internal; the real class keeps these private):
// f = lock, g = constraints unmet, future = the worker's result.
package workers;

import futures.PendingFuture;

public class ConstraintTrackingWorker {
    public final Object f = new Object();
    public volatile boolean g;
    public final PendingFuture future = new PendingFuture();
}
