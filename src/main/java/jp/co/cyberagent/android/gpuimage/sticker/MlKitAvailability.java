/*
 * Records process-wide whether the face detector could be built: unknown until marked, then true
 * or false.
 */
package jp.co.cyberagent.android.gpuimage.sticker;

public final class MlKitAvailability {
    /**
     * Null means not yet determined; volatile makes a mark visible across threads.
     */
    private static volatile Boolean sAvailable = null;

    private MlKitAvailability() {}

    public static boolean isAvailable() {
        return Boolean.TRUE.equals(sAvailable);
    }

    /**
     * Unlike !isAvailable(), this is false while the state is still unknown.
     */
    public static boolean isDeterminedUnavailable() {
        Boolean available = sAvailable;
        return available != null && !available;
    }

    public static void markAvailable() {
        sAvailable = true;
    }

    public static void markUnavailable() {
        sAvailable = false;
    }
}
