/* Stand-in for a datatransport factory of one kind over the context (library internal, not rebuilt here). */
package async;

public class TaggedFactory {
    public final int kind;
    public final Object context;

    public TaggedFactory(int kind, Object context) {
        this.kind = kind;
        this.context = context;
    }
}
