// Stand-in for the googleid library's GoogleIdTokenParsingException (Google sign-in is not rebuilt here).
package googleidparse;

public class TokenParsingException extends Exception {
    public TokenParsingException(Throwable cause) {
        super(cause);
    }
}
