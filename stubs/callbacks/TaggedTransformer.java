/* Stand-in for a datatransport event transformer (merged lambda; library internal, not rebuilt here). */
package callbacks;

public class TaggedTransformer {
    public final int kind;
    public final Object target;

    public TaggedTransformer(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
