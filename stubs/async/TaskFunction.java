/* Stand-in for a cancellable task whose result, error or cancellation is set once under its lock (library internal, not rebuilt here). */
package async;

import java.util.ArrayList;
import java.util.List;

/**
 * Completes once: the first trySetResult or trySetCancelled wins, wakes waiters and runs queued
 * continuations; later calls return false.
 */
public class TaskFunction {
    public final Object lock = new Object();
    public boolean complete;
    public boolean canceled;
    public Object result;
    public Exception error;
    public final List<Runnable> continuations = new ArrayList<>();

    public boolean trySetResult(Object value) {
        synchronized (lock) {
            if (complete) return false;
            complete = true;
            result = value;
            lock.notifyAll();
            runContinuations();
            return true;
        }
    }

    public boolean trySetCancelled() {
        synchronized (lock) {
            if (complete) return false;
            complete = true;
            canceled = true;
            lock.notifyAll();
            runContinuations();
            return true;
        }
    }

    public void runContinuations() {
        List<Runnable> toRun;
        synchronized (lock) {
            toRun = new ArrayList<>(continuations);
            continuations.clear();
        }
        for (Runnable r : toRun) r.run();
    }
}
