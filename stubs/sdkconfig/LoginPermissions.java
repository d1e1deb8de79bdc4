// Stand-in for the Facebook SDK's LoginConfiguration (Facebook sign-in is not rebuilt here): the
// requested permissions and a nonce.
package sdkconfig;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class LoginPermissions {
    public final Set permissions;
    public final String nonce;

    public LoginPermissions(Collection permissions) {
        this.permissions = new HashSet(permissions);
        this.permissions.add("openid");
        this.nonce = UUID.randomUUID().toString();
    }
}
