// Stand-in for the Facebook SDK's com.facebook.AccessToken (Facebook sign-in is not rebuilt here):
// the token and user id a sign-in hands back.
package fbsdk;

import java.util.Date;

/**
 * Holds only a token string and user id; the SDK's token also has an application id, permissions
 * and expiry.
 */
public class AccessToken {
    public static final Date MAX_DATE = new Date(Long.MAX_VALUE);

    public final String token;
    public final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "{AccessToken token:ACCESS_TOKEN_REMOVED userId:" + userId + "}";
    }
}
