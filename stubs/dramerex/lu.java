// Stand-in for a Google Mobile Ads SDK internal executor wrapper.
package dramerex;

import java.util.concurrent.Executor;

public final class lu implements Executor {
    private final Executor executor;

    public lu(Executor executor) {
        this.executor = executor;
    }

    @Override
    public void execute(Runnable command) {
        executor.execute(command);
    }
}
