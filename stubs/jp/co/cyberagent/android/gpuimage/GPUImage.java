// Stand-in for the app's own build of GPUImage (jp.co.cyberagent.android.gpuimage.GPUImage): the app calls
// members that the served GPUImage 2.1.0 lacks (the constructor with an error listener, the first-frame
// listener, frame listeners, detachCamera). The GL renderer is not rebuilt on this host: nothing is drawn;
// the camera's preview frames go to GPUImageRenderer, which reports the first frame and hands frames to the
// frame listeners. Filters are the served GPUImage filters, held as the current filter.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class GPUImage {

    /** Told when the preview cannot go on, e.g. out of memory while handling a frame. */
    public interface OnErrorListener {
        void onError(Throwable error);
    }

    private final Context context;
    private final GPUImageRenderer renderer;
    private GLSurfaceView glSurfaceView;
    private GPUImageFilter filter;

    public GPUImage(final Context context, final OnErrorListener errorListener) {
        this.context = context;
        this.filter = new GPUImageFilter();
        this.renderer = new GPUImageRenderer(filter, errorListener);
    }

    public void setGLSurfaceView(final GLSurfaceView view) {
        // Only keeps the view; the GPUImage library's setGLSurfaceView also sets GLES 2, installs
        // its renderer on the view in render-when-dirty mode and requests a render.
        glSurfaceView = view;
    }

    /** Nothing is drawn by this stand-in. */
    public void requestRender() {
    }

    public void setUpCamera(final Camera camera, final int degrees, final boolean flipHorizontal,
                            final boolean flipVertical) {
        renderer.setUpCamera(camera, degrees, flipHorizontal, flipVertical);
    }

    public void detachCamera(final Camera camera) {
        renderer.detachCamera(camera);
    }

    public void setFilter(final GPUImageFilter filter) {
        this.filter = filter;
        renderer.setFilter(filter);
    }

    public void deleteImage() {
        renderer.deleteImage();
    }

    public void setOnFirstCameraFrameListener(final GPUImageRenderer.OnFirstCameraFrameListener listener) {
        renderer.setOnFirstCameraFrameListener(listener);
    }

    /** The listener gets the next camera frame as a Bitmap, once. */
    public void addFrameListener(final GPUImageRenderer.FrameListener listener) {
        renderer.addFrameListener(listener);
    }
}
