// Stand-in for AndroidX Credential Manager's androidx.credentials.CredentialManagerCallback (Google
// sign-in is not rebuilt here).
package credentials;

public interface CredentialManagerCallback {
    void onResult(Object result);

    void onError(Object error);
}
