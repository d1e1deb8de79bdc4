// Stand-in for AndroidX Credential Manager's androidx.credentials.GetCredentialResponse (Google
// sign-in is not rebuilt here).
package credentials;

public class GetCredentialResponse {
    public final Credential credential;

    public GetCredentialResponse(Credential credential) {
        this.credential = credential;
    }
}
