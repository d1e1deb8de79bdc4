// Stand-in for WorkManager's WorkerWrapper (AndroidX internal under an invented name): its result future.
package work;

import futures.PendingFuture;

public class WorkRunner {
    public final PendingFuture resultFuture = new PendingFuture();
}
