// Stand-in for a WorkManager-internal chained-fetch holder (AndroidX internal under an invented name): the future to
// complete and the source that fetches the next value.
package jobs;

import com.google.common.util.concurrent.ListenableFuture;

import futures.PendingFuture;

public class MessageRunnable {
    public interface Source {
        ListenableFuture fetchAsync();
    }

    public final PendingFuture future;
    public final Source delegate;

    public MessageRunnable(PendingFuture future, Source delegate) {
        this.future = future;
        this.delegate = delegate;
    }
}
