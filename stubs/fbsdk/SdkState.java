// Stand-in for the Facebook SDK's FacebookSdk.isInitialized (Facebook sign-in is not rebuilt here).
package fbsdk;

public final class SdkState {
    private SdkState() {
    }

    public static boolean isInitialized() {
        // True whenever any application context is found, not only after SDK initialization.
        return ContextHolder.getApplicationContext() != null;
    }
}
