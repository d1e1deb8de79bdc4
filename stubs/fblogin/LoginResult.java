// Stand-in for the Facebook SDK's com.facebook.login.LoginResult (Facebook sign-in is not rebuilt here).
package fblogin;

import fbsdk.AccessToken;

/**
 * Carries only the access token; the SDK's result also holds the granted and denied permissions.
 */
public class LoginResult {
    public final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }
}
