/* Stand-in for a library marker interface of the merged value box (library internal, not rebuilt here). */
package source;

public interface ValueSource {
}
