/* Stand-in for Retrofit's CompletableFuture call adapter future (library internal, not rebuilt here). */
package network;

import java.util.concurrent.CompletableFuture;

public class CallFuture extends CompletableFuture<Object> {
    public final PendingCall call;

    public CallFuture(PendingCall call) {
        this.call = call;
    }
}
