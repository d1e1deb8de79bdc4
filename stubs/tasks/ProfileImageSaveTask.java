// Stand-in name for Guava's ListenableFuture as WorkManager uses it (library internal under an invented name).
package tasks;

import com.google.common.util.concurrent.ListenableFuture;

public interface ProfileImageSaveTask<V> extends ListenableFuture<V> {
}
