/* Stand-in for Kotlin's Result failure wrapper (library internal, not rebuilt here). */
package support;

public final class ResultUtils {
    public static final class Failure {
        public final Throwable exception;

        Failure(Throwable exception) {
            this.exception = exception;
        }
    }

    private ResultUtils() {
    }

    public static Object createFailure(Throwable exception) {
        return new Failure(exception);
    }
}
