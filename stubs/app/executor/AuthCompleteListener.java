// Stand-in for an AndroidX Credentials provider controller (sign-in services are not rebuilt here): holds the caller's callback.
package app.executor;

import credentials.CredentialManagerCallback;

public class AuthCompleteListener {
    private final CredentialManagerCallback callback;

    public AuthCompleteListener(CredentialManagerCallback callback) {
        this.callback = callback;
    }

    public CredentialManagerCallback getCallback() {
        return callback;
    }
}
