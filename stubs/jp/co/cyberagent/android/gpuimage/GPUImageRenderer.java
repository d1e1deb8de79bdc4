// Stand-in for the app's own build of GPUImageRenderer (jp.co.cyberagent.android.gpuimage.GPUImageRenderer):
// the app calls members that the served GPUImage 2.1.0 lacks (static setFaceSticker, FrameListener,
// OnFirstCameraFrameListener). No GL drawing and no face-sticker warp: it receives the Camera1 preview
// frames (NV21), reports the first frame of each attached camera, and turns a frame into an upright Bitmap
// for each waiting frame listener. CUBE is kept because the served GPUImageFilterGroup reads it.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class GPUImageRenderer implements Camera.PreviewCallback {
    private static final String TAG = "GPUImageRenderer";

    public static final float[] CUBE = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    public interface FrameListener {
        void onFrame(Bitmap bitmap);
    }

    public interface OnFirstCameraFrameListener {
        void onFirstCameraFrame(Camera camera);
    }

    private static volatile String faceSticker = "none";

    private final GPUImage.OnErrorListener errorListener;
    private final List<FrameListener> frameListeners = new ArrayList<>();
    private OnFirstCameraFrameListener firstFrameListener;
    private GPUImageFilter filter;

    private Camera camera;
    private boolean firstFrameSeen;
    private int rotation;
    private boolean flipHorizontal;
    private boolean flipVertical;

    public GPUImageRenderer(final GPUImageFilter filter, final GPUImage.OnErrorListener errorListener) {
        this.filter = filter;
        this.errorListener = errorListener;
    }

    /** The face sticker drawn over the face (its item name, "none" for none). */
    public static void setFaceSticker(final String name) {
        faceSticker = name;
    }

    public void setFilter(final GPUImageFilter filter) {
        // Only stores the filter; the GPUImage library's renderer queues the swap for the GL
        // thread, destroying the old filter and initializing the new one there.
        this.filter = filter;
    }

    /**
     * Does nothing here; the library's renderer deletes its GL image texture on the GL thread.
     */
    public void deleteImage() {
    }

    public synchronized void setOnFirstCameraFrameListener(final OnFirstCameraFrameListener listener) {
        firstFrameListener = listener;
    }

    public synchronized void addFrameListener(final FrameListener listener) {
        frameListeners.add(listener);
    }

    void setUpCamera(final Camera camera, final int degrees, final boolean flipHorizontal, final boolean flipVertical) {
        synchronized (this) {
            this.camera = camera;
            this.firstFrameSeen = false;
            this.rotation = degrees;
            this.flipHorizontal = flipHorizontal;
            this.flipVertical = flipVertical;
        }
        // Runs at once on the calling thread and sets no preview texture; the library's renderer
        // queues this for the GL thread and first attaches a SurfaceTexture as the camera's
        // preview texture.
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    void detachCamera(final Camera camera) {
        synchronized (this) {
            if (this.camera == camera) {
                this.camera = null;
            }
        }
        try {
            camera.setPreviewCallback(null);
            camera.stopPreview();
        } catch (RuntimeException e) {
            Log.w(TAG, "detachCamera: " + e);
        }
    }

    /**
     * Nothing is uploaded or drawn; the library's renderer converts each frame to RGBA and loads
     * it into a GL texture.
     */
    @Override
    public void onPreviewFrame(final byte[] data, final Camera camera) {
        OnFirstCameraFrameListener first = null;
        List<FrameListener> waiting;
        int degrees;
        boolean flipH;
        boolean flipV;
        synchronized (this) {
            if (camera != this.camera) {
                return;
            }
            if (!firstFrameSeen) {
                firstFrameSeen = true;
                first = firstFrameListener;
            }
            waiting = new ArrayList<>(frameListeners);
            frameListeners.clear();
            degrees = rotation;
            flipH = flipHorizontal;
            flipV = flipVertical;
        }
        if (first != null) {
            first.onFirstCameraFrame(camera);
        }
        if (waiting.isEmpty()) {
            return;
        }
        Bitmap bitmap = null;
        try {
            Camera.Size size = camera.getParameters().getPreviewSize();
            bitmap = toBitmap(data, size.width, size.height, degrees, flipH, flipV);
        } catch (OutOfMemoryError e) {
            if (errorListener != null) {
                errorListener.onError(e);
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "frame conversion failed: " + e);
        }
        for (FrameListener listener : waiting) {
            listener.onFrame(bitmap);
        }
    }

    /** NV21 to an ARGB bitmap, turned by degrees and flipped like the preview. Null for a short frame. */
    private static Bitmap toBitmap(byte[] nv21, int width, int height, int degrees, boolean flipH, boolean flipV) {
        if (nv21 == null || width <= 0 || height <= 0 || nv21.length < width * height * 3 / 2) {
            return null;
        }
        int[] argb = new int[width * height];
        int frameSize = width * height;
        for (int y = 0; y < height; y++) {
            int uvRow = frameSize + (y >> 1) * width;
            for (int x = 0; x < width; x++) {
                int yy = (nv21[y * width + x] & 0xff) - 16;
                if (yy < 0) yy = 0;
                int uvIndex = uvRow + (x & ~1);
                int v = (nv21[uvIndex] & 0xff) - 128;
                int u = (nv21[uvIndex + 1] & 0xff) - 128;
                int y1192 = 1192 * yy;
                int r = clamp((y1192 + 1634 * v) >> 10);
                int g = clamp((y1192 - 833 * v - 400 * u) >> 10);
                int b = clamp((y1192 + 2066 * u) >> 10);
                argb[y * width + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        Bitmap frame = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        if (degrees == 0 && !flipH && !flipV) {
            return frame;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        matrix.postScale(flipH ? -1f : 1f, flipV ? -1f : 1f);
        Bitmap upright = Bitmap.createBitmap(frame, 0, 0, width, height, matrix, true);
        if (upright != frame) {
            frame.recycle();
        }
        return upright;
    }

    private static int clamp(int c) {
        return c < 0 ? 0 : (c > 255 ? 255 : c);
    }
}
