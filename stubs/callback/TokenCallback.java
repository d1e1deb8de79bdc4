/* Stand-in for the Kakao SDK's (token, error) callback (not rebuilt here). */
package callback;

public interface TokenCallback {
    void invoke(Object token, Throwable error);
}
