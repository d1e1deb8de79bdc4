// Stand-in for Glide 3's BitmapResource (library internal under an invented name): the bitmap goes back to the pool
// when recycled.
package bitmap;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import resource.Resource;

public class BitmapResource implements Resource {
    private final Bitmap bitmap;
    private final BitmapPool pool;

    public BitmapResource(Bitmap bitmap, BitmapPool pool) {
        if (bitmap == null) {
            throw new NullPointerException("Bitmap must not be null");
        }
        if (pool == null) {
            throw new NullPointerException("BitmapPool must not be null");
        }
        this.bitmap = bitmap;
        this.pool = pool;
    }

    public Bitmap get() {
        return bitmap;
    }

    public void recycle() {
        if (!pool.put(bitmap)) {
            bitmap.recycle();
        }
    }
}
