// Stand-in for WorkManager's SettableFuture (AndroidX internal under an invented name): value is null while pending,
// then the result, a Failure or a CancelledState; setSource copies another future's outcome when it completes.
package futures;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class PendingFuture implements ListenableFuture<Object> {
    public volatile Object value;
    private final List<Runnable> listeners = new ArrayList<Runnable>();

    private static final class Failure {
        final Throwable cause;

        Failure(Throwable cause) {
            this.cause = cause;
        }
    }

    private boolean complete(Object v) {
        List<Runnable> toRun;
        synchronized (this) {
            if (value != null) {
                return false;
            }
            value = v;
            notifyAll();
            toRun = new ArrayList<Runnable>(listeners);
            listeners.clear();
        }
        for (Runnable r : toRun) {
            r.run();
        }
        return true;
    }

    public boolean setValue(Object result) {
        // A null result leaves the future pending but still runs and clears the listeners. The
        // library's future completes with null instead.
        return complete(result);
    }

    public boolean setException(Throwable t) {
        return complete(new Failure(t));
    }

    public boolean setSource(final ListenableFuture source) {
        source.addListener(new Runnable() {
            @Override
            public void run() {
                if (source.isCancelled()) {
                    cancel(false);
                    return;
                }
                try {
                    setValue(source.get());
                } catch (ExecutionException e) {
                    setException(e.getCause());
                } catch (Throwable t) {
                    setException(t);
                }
            }
        }, new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        // Always returns true, and cancelling this future is not passed on to source. The
        // library's setFuture returns false when the future is already complete, and it cancels
        // the source along with it.
        return true;
    }

    @Override
    public void addListener(Runnable listener, Executor executor) {
        final Runnable r = listener;
        final Executor e = executor;
        Runnable call = new Runnable() {
            @Override
            public void run() {
                e.execute(r);
            }
        };
        synchronized (this) {
            if (value == null) {
                listeners.add(call);
                return;
            }
        }
        call.run();
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return complete(new CancelledState());
    }

    @Override
    public boolean isCancelled() {
        return value instanceof CancelledMarker;
    }

    @Override
    public boolean isDone() {
        return value != null;
    }

    @Override
    public synchronized Object get() throws InterruptedException, ExecutionException {
        while (value == null) {
            wait();
        }
        return result();
    }

    @Override
    public synchronized Object get(long timeout, TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        long end = System.nanoTime() + unit.toNanos(timeout);
        while (value == null) {
            long left = end - System.nanoTime();
            if (left <= 0) {
                throw new TimeoutException();
            }
            TimeUnit.NANOSECONDS.timedWait(this, left);
        }
        return result();
    }

    private Object result() throws ExecutionException {
        if (value instanceof CancelledMarker) {
            throw new CancellationException("Task was cancelled.");
        }
        if (value instanceof Failure) {
            throw new ExecutionException(((Failure) value).cause);
        }
        return value;
    }
}
