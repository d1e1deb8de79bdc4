/* Stand-in for a datatransport schedule callback (merged lambda; library internal, not rebuilt here). */
package scheduling;

public class TaggedScheduleCallback {
    public final int kind;

    public TaggedScheduleCallback(int kind) {
        this.kind = kind;
    }
}
