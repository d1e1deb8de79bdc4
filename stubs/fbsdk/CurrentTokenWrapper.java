// Stand-in for the Facebook SDK's com.facebook.Profile (Facebook sign-in is not rebuilt here).
package fbsdk;

import android.net.Uri;

public class CurrentTokenWrapper {
    private final Uri pictureUri;

    public CurrentTokenWrapper(Uri pictureUri) {
        this.pictureUri = pictureUri;
    }

    public Uri getPictureUri() {
        return pictureUri;
    }
}
