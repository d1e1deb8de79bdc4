/* Stand-in for a Dagger Factory (library internal, not rebuilt here). */
package inject;

public interface InstanceFactory {
    Object get();
}
