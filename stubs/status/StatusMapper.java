/* Stand-in for a GMS status-code mapper (library internal, not rebuilt here). */
package status;

public final class StatusMapper {
    private StatusMapper() {
    }

    public static Integer fromCode(int code) {
        return code;
    }
}
