// Stand-in for an AndroidX Credentials provider request task (sign-in services are not rebuilt here): holds the caller's callback.
package credentialtask;

import credentials.CredentialManagerCallback;

public class CredentialTask {
    private final CredentialManagerCallback callback;

    public CredentialTask(CredentialManagerCallback callback) {
        this.callback = callback;
    }

    public CredentialManagerCallback getCallback() {
        return callback;
    }
}
