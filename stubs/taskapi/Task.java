/* Stand-in for a GMS Task as the App Set ID client sees it (library internal, not rebuilt here). */
package taskapi;

public abstract class Task {
    public abstract boolean isSuccessful();

    public abstract Exception getException();
}
