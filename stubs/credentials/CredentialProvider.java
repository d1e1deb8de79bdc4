// Stand-in for AndroidX Credential Manager's androidx.credentials.CredentialProvider (Google sign-in is
// not rebuilt here).
package credentials;

import android.content.Context;

import java.util.concurrent.Executor;

/**
 * Declares no onCreateCredential or onClearCredential, unlike AndroidX's CredentialProvider.
 */
public interface CredentialProvider {
    boolean isAvailableOnDevice();

    void onGetCredential(Context context, GetCredentialRequest request, Object cancellationSignal,
                         Executor executor, CredentialManagerCallback callback);
}
