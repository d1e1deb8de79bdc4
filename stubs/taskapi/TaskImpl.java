/* Stand-in for the GMS Task implementation (library internal, not rebuilt here): a result or an exception, set once. */
package taskapi;

public class TaskImpl extends Task {
    public boolean complete;
    public boolean canceled;
    public Object result;
    public Exception exception;

    public synchronized void setResult(Object result) {
        if (complete) throw new IllegalStateException("Task is already complete");
        complete = true;
        this.result = result;
    }

    /**
     * A null exception is accepted here and leaves the task successful, unlike Play services,
     * which throws.
     */
    public synchronized void setException(Exception e) {
        if (complete) throw new IllegalStateException("Task is already complete");
        complete = true;
        this.exception = e;
    }

    @Override
    public synchronized boolean isSuccessful() {
        return complete && !canceled && exception == null;
    }

    @Override
    public synchronized Exception getException() {
        return exception;
    }
}
