// Stand-in for AndroidX Credential Manager's CredentialManagerImpl (Google sign-in is not rebuilt here).
package credentialimpl;

import credentials.CredentialManager;

public class CredentialManagerImpl implements CredentialManager {
    public CredentialManagerImpl(int flags) {
    }
}
