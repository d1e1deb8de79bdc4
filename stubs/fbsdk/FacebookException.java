// Stand-in for the Facebook SDK's com.facebook.FacebookException (Facebook sign-in is not rebuilt here).
package fbsdk;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
