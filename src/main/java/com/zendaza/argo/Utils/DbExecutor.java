package com.zendaza.argo.Utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs database work on a single background thread and delivers query results back on the
 * main thread. Callers queue on the one thread, which preserves ordering.
 */
public final class DbExecutor {

    /** Receives a query result on the main thread (delivered even when the result is null). */
    public interface Callback<T> {
        void onResult(T result);
    }

    /**
     * A daemon thread keeps this pool from holding the process open; all tasks run one at a time
     * in submission order.
     */
    private static final ExecutorService IO = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "db-io");
        thread.setDaemon(true);
        return thread;
    });
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private DbExecutor() {
    }

    /** Runs {@code task} on the I/O thread, exception-safe; does nothing if {@code task} is null. */
    public static void execute(Runnable task) {
        if (task == null) {
            return;
        }
        IO.execute(() -> {
            try {
                task.run();
            } catch (Throwable thr) {
                // Failures are logged and swallowed so one bad task cannot kill the shared thread
                // and stall later work.
                CustomLog.e("DbExecutor", "execute failed: " + thr);
            }
        });
    }

    /**
     * Runs {@code work} on the I/O thread and posts the (possibly null) result to
     * {@code callback} on the main thread. Does nothing if {@code work} is null.
     */
    public static <T> void query(Callable<T> work, Callback<T> callback) {
        if (work == null) {
            return;
        }
        IO.execute(() -> runCallable(work, callback));
    }

    /** Body of a query on the I/O thread: runs {@code work} and posts its result to the main thread. */
    public static <T> void runCallable(Callable<T> work, Callback<T> callback) {
        T result = null;
        try {
            result = work.call();
        } catch (Throwable thr) {
            CustomLog.e("DbExecutor", "query failed: " + thr);
        }
        final T r = result;
        // With a null callback the work still runs, only its result is dropped.
        if (callback != null) {
            MAIN.post(() -> deliverResult(callback, r));
        }
    }

    /** Hands a query result to its callback on the main thread. */
    public static <T> void deliverResult(Callback<T> callback, T result) {
        callback.onResult(result);
    }

    /** True only on the application's main thread. */
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

}
