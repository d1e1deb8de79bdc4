// Stand-in for the Facebook SDK's com.facebook.CallbackManager (Facebook sign-in is not rebuilt here).
package fbsdk;

/**
 * Declares no methods, unlike the SDK's interface, which has onActivityResult.
 */
public interface CallbackManager {
}
