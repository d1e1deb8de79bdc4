// Stand-in for AndroidX Credentials' GetCredentialException (sign-in services are not rebuilt here).
package failures;

public class CredentialFailure extends Exception {
    public CredentialFailure(String message) {
        super(message);
    }
}
