/* Stand-in for AppCompat's serial executor of locale-storage tasks (obfuscated AndroidX internal, not rebuilt here): a() starts the next queued task. */
package androidx.appcompat.app;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

public class o_2 {
    final ArrayDeque<Runnable> tasks = new ArrayDeque<Runnable>();
    final Executor executor;

    public o_2(Executor executor) {
        this.executor = executor;
    }

    public synchronized void a() {
        Runnable next = tasks.poll();
        if (next != null) {
            executor.execute(next);
        }
    }
}
