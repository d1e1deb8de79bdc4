// Stand-in for AndroidX Credential Manager's androidx.credentials.CustomCredential (Google sign-in is
// not rebuilt here).
package credentials;

import android.os.Bundle;

public class CustomCredential extends Credential {
    public CustomCredential(String type, Bundle data) {
        super(type, data);
    }
}
