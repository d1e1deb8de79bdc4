/* Stand-in for the datatransport runtime's executor singleton (library internal, not rebuilt here). */
package transport;

import java.util.concurrent.Executor;

public final class ActivityDelayedRunnable implements Executor {
    public static final ActivityDelayedRunnable INSTANCE = new ActivityDelayedRunnable();

    @Override
    public void execute(Runnable command) {
        new Thread(command, "transport").start();
    }
}
