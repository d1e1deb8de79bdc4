/*
 * Builds threads for an executor, choosing how by the kind given at construction.
 */
package threads;

import com.zendaza.argo.Others.ItemContentManager;

import java.util.concurrent.ThreadFactory;

/**
 * Thread factory of the app's IO executors, chosen by kind; kind 2 makes the emoticon restore
 * thread of ItemContentManager.
 */
public final class IoThreadFactory implements ThreadFactory {
    public final int kind;

    public IoThreadFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public Thread newThread(Runnable r) {
        switch (this.kind) {
            case 2:
                // ItemContentManager makes this thread.
                return ItemContentManager.newEmoticonThread(r);
            default:
                // Any other kind gets a plain thread with the platform's default name and
                // settings.
                return new Thread(r);
        }
    }
}
