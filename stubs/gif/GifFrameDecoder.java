/* Stand-in for Glide 3's GifDecoder buffers (library internal, not rebuilt here). */
package gif;

import android.graphics.Bitmap;

public class GifFrameDecoder {
    /** the decoder's bitmap provider: pool = its bitmap pool */
    public static class BitmapProvider {
        public Object pool;
    }

    public Object header;
    public byte[] data;
    public byte[] pixels;
    public Bitmap previousImage;
    public byte[] rawData;
    public BitmapProvider bitmapProvider;
}
