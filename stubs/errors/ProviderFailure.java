// Stand-in for AndroidX Credentials' GetCredentialException from a provider (sign-in services are not rebuilt here).
package errors;

public class ProviderFailure extends Exception {
    public ProviderFailure(String message) {
        super(message);
    }
}
