// Stand-in for AndroidX Credential Manager's GetCredentialCancellationException (Google sign-in is not
// rebuilt here): the user closed the sign-in.
package credentialerrors;

public class CredentialCancellationException extends CredentialException {
    public CredentialCancellationException(String message) {
        super(message, "android.credentials.GetCredentialException.TYPE_USER_CANCELED");
    }
}
