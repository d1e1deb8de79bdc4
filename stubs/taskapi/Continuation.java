/* Stand-in for GMS Tasks' Continuation (library internal, not rebuilt here). */
package taskapi;

public interface Continuation {
    Object then(Task task) throws Exception;
}
