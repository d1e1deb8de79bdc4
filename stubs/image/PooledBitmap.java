/* Stand-in for Glide 3's BitmapResource (library internal, not rebuilt here). */
package image;

import android.graphics.Bitmap;

import bitmap.BitmapCache;

import resource.DecodedResource;

public class PooledBitmap implements DecodedResource {
    public final Bitmap bitmap;
    public final BitmapCache pool;

    public PooledBitmap(Bitmap bitmap, BitmapCache pool) {
        this.bitmap = bitmap;
        this.pool = pool;
    }
}
