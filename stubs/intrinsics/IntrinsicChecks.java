// Stand-in for the stack-trace helpers of Kotlin's kotlin.jvm.internal.Intrinsics (served, but its
// sanitizeStackTrace is not public): null checks whose exceptions start at the caller's frame.
package intrinsics;

import java.util.Arrays;

public final class IntrinsicChecks {
    private IntrinsicChecks() {
    }

    public static void checkNotNull(Object object) {
        if (object == null) {
            throw trimStackTrace(new NullPointerException(), IntrinsicChecks.class.getName());
        }
    }

    public static void checkNotNull(Object value, String paramName) {
        if (value == null) {
            // Kotlin's parameter check also names the calling method before the parameter.
            throw trimStackTrace(new NullPointerException("Parameter specified as non-null is null: parameter " + paramName),
                    IntrinsicChecks.class.getName());
        }
    }

    /** Drops the frames up to and including the last one of the given class. */
    public static <T extends Throwable> T trimStackTrace(T throwable, String classNameToDrop) {
        StackTraceElement[] stackTrace = throwable.getStackTrace();
        int lastIntrinsic = -1;
        for (int i = 0; i < stackTrace.length; i++) {
            if (classNameToDrop.equals(stackTrace[i].getClassName())) {
                lastIntrinsic = i;
            }
        }
        throwable.setStackTrace(Arrays.copyOfRange(stackTrace, lastIntrinsic + 1, stackTrace.length));
        return throwable;
    }
}
