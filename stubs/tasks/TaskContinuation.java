/* Stand-in for GMS Tasks' Continuation as the merged value box implements it (library internal, not rebuilt here). */
package tasks;

public interface TaskContinuation {
    Object then(Task task) throws Exception;
}
