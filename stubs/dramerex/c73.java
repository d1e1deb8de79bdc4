// Stand-in for a Google Mobile Ads SDK internal named ThreadFactory (the "WebView" start-up thread).
package dramerex;

import java.util.concurrent.ThreadFactory;

public final class c73 implements ThreadFactory {
    private final ThreadFactory delegate;
    private final String name;

    public c73(ThreadFactory delegate, String name) {
        this.delegate = delegate;
        this.name = name;
    }

    /** Runs r on the calling thread at the given priority (the body of a prioritised SDK thread). */
    public static void a(Integer priority, Runnable r) {
        android.os.Process.setThreadPriority(priority);
        r.run();
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread t = delegate != null ? delegate.newThread(r) : new Thread(r);
        t.setName(name);
        // A background SDK thread must not keep the process alive.
        t.setDaemon(true);
        return t;
    }
}
