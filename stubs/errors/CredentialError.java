// Stand-in for AndroidX Credentials' GetCredentialUnknownException (sign-in services are not rebuilt here).
package errors;

public class CredentialError extends Exception {
    public CredentialError(String message) {
        super(message);
    }
}
