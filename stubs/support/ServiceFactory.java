/* Stand-in for a Firebase component factory taking five providers (library internal, not rebuilt here). */
package support;

public class ServiceFactory {
    public final Object[] providers;

    public ServiceFactory(Object p1, Object p2, Object p3, Object p4, Object p5) {
        this.providers = new Object[]{p1, p2, p3, p4, p5};
    }
}
