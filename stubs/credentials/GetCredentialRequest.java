// Stand-in for AndroidX Credential Manager's androidx.credentials.GetCredentialRequest (Google sign-in
// is not rebuilt here).
package credentials;

import java.util.List;

public class GetCredentialRequest {
    public final List credentialOptions;

    public GetCredentialRequest(List credentialOptions) {
        // An empty list is kept here, unlike AndroidX's GetCredentialRequest, which rejects it.
        this.credentialOptions = credentialOptions;
    }
}
