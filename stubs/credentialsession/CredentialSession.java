// Stand-in for an AndroidX Credentials provider session (sign-in services are not rebuilt here): holds the caller's callback.
package credentialsession;

import credentials.CredentialManagerCallback;

public class CredentialSession {
    private final CredentialManagerCallback callback;

    public CredentialSession(CredentialManagerCallback callback) {
        this.callback = callback;
    }

    public CredentialManagerCallback getCallback() {
        return callback;
    }
}
