// Stand-in for AndroidX Credential Manager's GetCredentialException (Google sign-in is not rebuilt
// here): an error with its type string.
package credentialerrors;

/**
 * Concrete here, while AndroidX's GetCredentialException is abstract and only its subclasses are
 * created.
 */
public class CredentialException extends Exception {
    private final String type;

    public CredentialException(String message, String type) {
        super(message);
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
