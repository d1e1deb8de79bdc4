// Stand-in for the Facebook SDK's CallbackManagerImpl.Callback (Facebook sign-in is not rebuilt here).
package fbinternal;

import android.content.Intent;

public interface ActivityResultCallback {
    boolean onActivityResult(Intent data, int resultCode);
}
