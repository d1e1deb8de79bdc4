/* Stand-in for a holder of a GMS TaskCompletionSource (library internal, not rebuilt here). */
package holder;

public class TaskHolder {
    public Object completion;
}
