// Stand-in for Google Play services' com.google.android.gms.tasks.Tasks (await with a time-out).
package taskutil;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import tasks.Task;

public final class TaskUtils {
    private TaskUtils() {
    }

    /** Blocks until the task completes and returns its result; its exception is thrown wrapped. */
    public static <T> T await(Task<T> task, long timeout, TimeUnit unit)
            throws ExecutionException, InterruptedException, TimeoutException {
        // There is no main-thread check here, unlike Play services, which throws
        // IllegalStateException on the main thread.
        if (!task.awaitCompletion(timeout, unit)) {
            throw new TimeoutException("Timed out waiting for Task");
        }
        if (task.isSuccessful()) {
            return task.getResult();
        }
        throw new ExecutionException(task.getException());
    }
}
