// Stand-in for the Facebook SDK's AccessToken.Companion (Facebook sign-in is not rebuilt here): the
// current access token, set when a stand-in login succeeds.
package authsupport;

import fbsdk.AccessToken;

public final class AccessTokenHolder {
    private static volatile AccessToken sCurrent;

    private AccessTokenHolder() {
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        sCurrent = token;
    }

    /**
     * Any token counts here, while the Facebook SDK also requires it to be unexpired.
     */
    public static boolean isCurrentAccessTokenActive() {
        return sCurrent != null;
    }
}
