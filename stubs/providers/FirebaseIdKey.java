/* Stand-in for a Firebase store/registry object (library internal, not rebuilt here): the Instance ID store, or the backend registry made from a context and its factory. */
package providers;

public class FirebaseIdKey {
    public final Object context;
    public final Object factory;

    public FirebaseIdKey(Object context, Object factory) {
        this.context = context;
        this.factory = factory;
    }
}
