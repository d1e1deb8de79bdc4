// Stand-in for the Facebook SDK's Validate.sdkInitialized (Facebook sign-in is not rebuilt here).
package validation;

import fbsdk.SdkState;

public final class SdkValidator {
    private SdkValidator() {
    }

    public static void ensureInitialized() {
        if (!SdkState.isInitialized()) {
            // Throws IllegalStateException, unlike the Facebook SDK, which throws
            // FacebookSdkNotInitializedException.
            throw new IllegalStateException("The SDK has not been initialized");
        }
    }
}
