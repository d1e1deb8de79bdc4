// Stand-in for Google Play services' TaskCompletionSource (GMS tasks are not rebuilt here): completed once, with a
// result or an exception.
package calls;

/**
 * Stores the outcome only, while the library's source also completes its task and notifies
 * listeners.
 */
public class RpcCall {
    private boolean complete;
    private Object result;
    private Exception exception;

    public synchronized void setResult(Object value) {
        if (complete) {
            throw new IllegalStateException("Task is already complete");
        }
        complete = true;
        result = value;
    }

    public synchronized void setException(Exception e) {
        if (complete) {
            throw new IllegalStateException("Task is already complete");
        }
        complete = true;
        exception = e;
    }
}
