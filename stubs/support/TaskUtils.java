/* Stand-in for GMS Tasks.forException (library internal, not rebuilt here). */
package support;

import taskapi.Task;
import taskapi.TaskImpl;

public final class TaskUtils {
    private TaskUtils() {
    }

    public static Task forException(Exception e) {
        TaskImpl task = new TaskImpl();
        task.setException(e);
        return task;
    }
}
