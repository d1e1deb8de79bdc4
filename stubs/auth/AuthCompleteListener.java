/* Stand-in for the Kakao SDK auth state holder (not rebuilt here). */
package auth;

import result.ResultMarker;

public final class AuthCompleteListener {
    public static final ResultMarker STATE = new ResultMarker();

    private AuthCompleteListener() {
    }
}
