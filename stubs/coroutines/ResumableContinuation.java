/* Stand-in for a Kotlin cancellable continuation (library internal, not rebuilt here). */
package coroutines;

public interface ResumableContinuation {
    void resumeWith(Object result);
}
