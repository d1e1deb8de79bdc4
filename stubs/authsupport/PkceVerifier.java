// Stand-in for the Kakao SDK's AuthCodeClient.codeVerifier (Kakao sign-in is not rebuilt here): a
// random PKCE code verifier.
package authsupport;

import android.util.Base64;

import java.security.SecureRandom;

public final class PkceVerifier {
    private PkceVerifier() {
    }

    public static String create() {
        byte[] bytes = new byte[32];
        new SecureRandom().nextBytes(bytes);
        return Base64.encodeToString(bytes, Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);
    }
}
