// Stand-in for ML Kit's com.google.mlkit.vision.common.InputImage (an upright bitmap to run detection on).
package visionimage;

import android.graphics.Bitmap;

public final class InputImage {
    public final Bitmap bitmap;

    public InputImage(Bitmap bitmap) {
        if (bitmap == null) {
            throw new NullPointerException("bitmap");
        }
        this.bitmap = bitmap;
    }

    /** ML Kit's creation statistics; the stand-in keeps none. */
    public static void logImageCreation(int format, int inputType, long startElapsedMs, int height, int width,
                                        int byteCount, int rotation) {
    }
}
