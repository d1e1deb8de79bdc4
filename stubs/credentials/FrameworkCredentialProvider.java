// Stand-in for the credential provider behind AndroidX Credential Manager (Google sign-in is not
// rebuilt here). For a Google id-token option it hands back the local test account
// (stubs.signin.TestAccounts, provider "google") as a Google ID token credential, its id token
// signed by stubs.signin.GoogleIdTokens for the option's server client id; with no account set the
// request ends as cancelled by the user. Results go through the given executor.
package credentials;

import android.content.Context;
import android.os.Bundle;

import java.util.concurrent.Executor;

import credentialerrors.CredentialCancellationException;
import credentialerrors.CredentialException;
import googleid.GoogleIdOption;
import stubs.signin.GoogleIdTokens;
import stubs.signin.TestAccounts;

public class FrameworkCredentialProvider implements CredentialProvider {
    static final String TYPE_GOOGLE_ID_TOKEN = "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL";
    static final String KEY_PREFIX = "com.google.android.libraries.identity.googleid.BUNDLE_KEY_";

    public FrameworkCredentialProvider(Context context) {
    }

    @Override
    public boolean isAvailableOnDevice() {
        // Always true, unlike AndroidX's framework-backed provider, which reports itself available
        // only on newer Android versions.
        return true;
    }

    @Override
    public void onGetCredential(Context context, final GetCredentialRequest request, Object cancellationSignal,
                                Executor executor, final CredentialManagerCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                GoogleIdOption option = null;
                // When several Google id options are given, the last one wins; the cancellation
                // signal is never consulted.
                for (Object o : request.credentialOptions) {
                    if (o instanceof GoogleIdOption) {
                        option = (GoogleIdOption) o;
                    }
                }
                if (option == null) {
                    callback.onError(new CredentialException("no supported credential option",
                            "android.credentials.GetCredentialException.TYPE_NO_CREDENTIAL"));
                    return;
                }
                TestAccounts.Account account = TestAccounts.get("google");
                if (account == null) {
                    callback.onError(new CredentialCancellationException("sign-in cancelled"));
                    return;
                }
                try {
                    Bundle data = new Bundle();
                    // The ID entry is the account's email, or its id when the account has no
                    // email.
                    data.putString(KEY_PREFIX + "ID", account.email != null ? account.email : account.id);
                    data.putString(KEY_PREFIX + "ID_TOKEN", GoogleIdTokens.issue(account, option.serverClientId));
                    data.putString(KEY_PREFIX + "DISPLAY_NAME", account.name);
                    data.putString(KEY_PREFIX + "GIVEN_NAME", account.name);
                    callback.onResult(new GetCredentialResponse(new CustomCredential(TYPE_GOOGLE_ID_TOKEN, data)));
                } catch (Exception e) {
                    callback.onError(new CredentialException(String.valueOf(e),
                            "android.credentials.GetCredentialException.TYPE_UNKNOWN"));
                }
            }
        });
    }
}
