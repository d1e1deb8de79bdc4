// Stand-in for the googleid library's GetGoogleIdOption (Google sign-in is not rebuilt here).
package googleid;

public class GoogleIdOption {
    public final String serverClientId;

    public GoogleIdOption(String serverClientId) {
        this.serverClientId = serverClientId;
    }
}
