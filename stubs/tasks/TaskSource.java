/* Stand-in for GMS's TaskCompletionSource (library internal, not rebuilt here): task completes once. */
package tasks;

import java.util.concurrent.CountDownLatch;

public class TaskSource {
    /** the source's task: complete() marks it done */
    public static class Completion {
        private final CountDownLatch done = new CountDownLatch(1);

        public void complete() {
            if (done.getCount() == 0) {
                throw new IllegalStateException("Task is already complete");
            }
            done.countDown();
        }

        public boolean isComplete() {
            return done.getCount() == 0;
        }
    }

    public final Completion task = new Completion();
}
