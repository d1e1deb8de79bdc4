/* Stand-in for GMS Tasks' OnCompleteListener (library internal, not rebuilt here). */
package taskapi;

public interface OnCompleteListener {
    void onComplete(Task task);
}
