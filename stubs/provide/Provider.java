/* Stand-in for javax.inject.Provider as the library's component graph uses it (library internal, not rebuilt here). */
package provide;

public interface Provider {
    Object get();
}
