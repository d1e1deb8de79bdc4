/* Stand-in for a datatransport provider factory (library internal, not rebuilt here). */
package providers;

public class ProviderFactory {
    public final int kind;
    public final Object a;
    public final Object b;

    public ProviderFactory(int kind, Object a, Object b) {
        this.kind = kind;
        this.a = a;
        this.b = b;
    }
}
