// Stand-in for Kotlin's Intrinsics null checks (Kotlin runtime internal).
package runtime;

public final class IntrinsicChecks {
    private IntrinsicChecks() {
    }

    public static void requireParameter(Object value, String paramName) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: parameter " + paramName);
        }
    }

    public static void requireValue(Object value, String expression) {
        if (value == null) {
            throw new NullPointerException(expression + " must not be null");
        }
    }
}
