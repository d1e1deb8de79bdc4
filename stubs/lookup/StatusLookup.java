/* Stand-in for a GMS status lookup (library internal, not rebuilt here). */
package lookup;

public final class StatusLookup {
    private StatusLookup() {
    }

    public static Object forStatus(Object status) {
        return status;
    }
}
