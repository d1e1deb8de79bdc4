// Stand-in for the Kakao SDK's UserApiClient login callback that issues a token from the
// authorization code (Kakao sign-in is not rebuilt here). The code of the stand-in authorization
// is the local test account's token (stubs.signin.TestAccounts, provider "kakao"); the issued
// OAuthToken becomes the current token, and the result goes to the app's (token, error) callback.
package kakaotoken;

import com.kakao.sdk.auth.model.OAuthToken;
import com.kakao.sdk.common.model.AuthError;

import kotlin.jvm.functions.Function2;
import stubs.signin.TestAccounts;

public class TokenIssueCallback {
    private static volatile OAuthToken sCurrent;

    private final Function2 callback;
    private final String codeVerifier;

    public TokenIssueCallback(Function2 callback, String codeVerifier, int mode) {
        this.callback = callback;
        this.codeVerifier = codeVerifier;
    }

    public static OAuthToken currentToken() {
        return sCurrent;
    }

    public Object invoke(String code, Throwable error) {
        if (error != null) {
            return callback.invoke(null, error);
        }
        TestAccounts.Account account = code != null ? TestAccounts.byToken("kakao", code) : null;
        // Nothing is sent: the code must be a test account's token and the verifier only non-null;
        // the SDK posts both to Kakao's token endpoint.
        if (account == null || codeVerifier == null) {
            return callback.invoke(null, new AuthError(AuthError.Reason.InvalidGrant, "authorization code not found"));
        }
        OAuthToken token = new OAuthToken(account.token);
        sCurrent = token;
        return callback.invoke(token, null);
    }
}
