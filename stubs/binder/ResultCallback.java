// Stand-in for a Google Play services result binder (GMS internal under an invented name): the service answers
// through it into the completion source.
package binder;

import android.os.Binder;

import tasks.RpcCall;

public class ResultCallback extends Binder {
    public final RpcCall completion;

    public ResultCallback(RpcCall completion) {
        this.completion = completion;
    }
}
