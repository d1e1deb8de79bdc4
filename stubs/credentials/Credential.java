// Stand-in for AndroidX Credential Manager's androidx.credentials.Credential (Google sign-in is not
// rebuilt here).
package credentials;

import android.os.Bundle;

public abstract class Credential {
    public final String type;
    public final Bundle data;

    protected Credential(String type, Bundle data) {
        this.type = type;
        this.data = data;
    }
}
