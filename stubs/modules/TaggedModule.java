/* Stand-in for a datatransport module provider of one kind (library internal, not rebuilt here). */
package modules;

public class TaggedModule {
    public final int kind;

    public TaggedModule(int kind) {
        this.kind = kind;
    }
}
