// Stand-in for AndroidX Credential Manager's androidx.credentials.CredentialManager (Google sign-in is
// not rebuilt here).
package credentials;

/**
 * Declares no methods, unlike AndroidX's CredentialManager, which declares getCredential and
 * createCredential.
 */
public interface CredentialManager {
}
