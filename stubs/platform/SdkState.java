// Stand-in for the Facebook SDK's FacebookSdk.isInitialized (Meta SDK internal under an invented name): the same state
// as the fbsdk.SdkState stand-in.
package platform;

public final class SdkState {
    private SdkState() {
    }

    public static boolean isInitialized() {
        return fbsdk.SdkState.isInitialized();
    }
}
