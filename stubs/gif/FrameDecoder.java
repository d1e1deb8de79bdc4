// Stand-in for Glide 3's GifDecoder (library internal under an invented name).
package gif;

import android.graphics.Bitmap;

public interface FrameDecoder {
    Bitmap nextFrame();
}
