// Stand-in for a library-internal thread set-up (priority and StrictMode policy) for pooled threads (not rebuilt here).
package threads;

import android.os.StrictMode;

public class ThreadSettings {
    public final int priority;
    public final StrictMode.ThreadPolicy policy;

    public ThreadSettings(int priority, StrictMode.ThreadPolicy policy) {
        this.priority = priority;
        this.policy = policy;
    }
}
