// Stand-in for GMS TaskCompletionSource as a completable result (Play services internal under an invented name).
package threads;

import async.CompletableResult;

public class TaskResult implements CompletableResult {
    public Object result;
    public Exception error;
    public boolean complete;

    @Override
    public synchronized void complete(Object value) {
        if (complete) {
            throw new IllegalStateException("Task is already complete");
        }
        complete = true;
        result = value;
    }

    @Override
    public synchronized void fail(Exception e) {
        if (complete) {
            throw new IllegalStateException("Task is already complete");
        }
        complete = true;
        error = e;
    }
}
