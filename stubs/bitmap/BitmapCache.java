/* Stand-in for Glide 3's BitmapPool (library internal, not rebuilt here). */
package bitmap;

import android.graphics.Bitmap;

public interface BitmapCache {
    boolean put(Bitmap bitmap);
}
