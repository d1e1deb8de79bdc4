// Stand-in for a Play services continuation that forwards a task's outcome to a completion source (GMS internal
// under an invented name).
package app.listeners;

import app.async.RpcCall;

public class ResultForwarder {
    public final RpcCall completion;
    public final int kind;

    public ResultForwarder(RpcCall completion, int kind) {
        this.completion = completion;
        this.kind = kind;
    }

    public void onComplete(Object result, Exception error) {
        if (error != null) {
            completion.setException(error);
        } else {
            completion.setResult(result);
        }
    }
}
