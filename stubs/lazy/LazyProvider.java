/* Stand-in for Firebase's lazy Provider (library internal, not rebuilt here). */
package lazy;

public interface LazyProvider {
    Object get();
}
