/* Stand-in for the Kakao SDK's HTTP-error-to-auth-error mapper (not rebuilt here). */
package support;

import network.HttpErrorException;

public final class AuthErrorFactory {
    private AuthErrorFactory() {
    }

    public static Throwable fromResponse(HttpErrorException e) {
        return e;
    }
}
