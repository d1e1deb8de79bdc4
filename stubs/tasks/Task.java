// Stand-in for Google Play services' com.google.android.gms.tasks.Task (GMS tasks are not rebuilt here): a result or
// an exception that is set once; listeners added before or after completion are called once it is complete.
package tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public class Task<T> {
    private final CountDownLatch done = new CountDownLatch(1);
    private final List<Runnable> pending = new ArrayList<Runnable>();
    private boolean complete;
    private T result;
    private Exception exception;

    public static <T> Task<T> forResult(T result) {
        Task<T> task = new Task<T>();
        task.complete(result, null);
        return task;
    }

    /**
     * A null exception is accepted and gives a successful task, unlike Play services, which
     * throws.
     */
    public static <T> Task<T> forException(Exception e) {
        Task<T> task = new Task<T>();
        task.complete(null, e);
        return task;
    }

    private void complete(T value, Exception e) {
        List<Runnable> toRun;
        synchronized (this) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            complete = true;
            result = value;
            exception = e;
            toRun = new ArrayList<Runnable>(pending);
            pending.clear();
        }
        done.countDown();
        for (Runnable r : toRun) {
            r.run();
        }
    }

    private void whenComplete(Runnable r) {
        synchronized (this) {
            if (!complete) {
                pending.add(r);
                return;
            }
        }
        r.run();
    }

    public synchronized boolean isComplete() {
        return complete;
    }

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    /**
     * Gives null before completion or after failure, unlike Play services, which throws
     * IllegalStateException or RuntimeExecutionException.
     */
    public synchronized T getResult() {
        return result;
    }

    public synchronized Exception getException() {
        return exception;
    }

    /** Waits up to the given time for completion; false on timeout. */
    public boolean awaitCompletion(long timeout, TimeUnit unit) throws InterruptedException {
        return done.await(timeout, unit);
    }

    public Task<T> addOnSuccessListener(final Executor executor, final OnSuccessListener<? super T> listener) {
        whenComplete(new Runnable() {
            @Override
            public void run() {
                if (isSuccessful()) {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(getResult());
                        }
                    });
                }
            }
        });
        return this;
    }

    /** The failure listener runs on the main thread, as with the real default executor. */
    public Task<T> addOnFailureListener(final OnFailureListener listener) {
        whenComplete(new Runnable() {
            @Override
            public void run() {
                final Exception e = getException();
                if (e != null) {
                    TaskExecutors.a.execute(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure(e);
                        }
                    });
                }
            }
        });
        return this;
    }
}
