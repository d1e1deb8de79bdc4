// Stands in for the WebRTC media engine (org.webrtc), whose native code cannot load on the JVM.
// A video capturer: it is initialised with an observer and started and stopped; setFilter is the custom engine's
// filter hook, which has no frames to act on here.
package org.webrtc;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;

public interface VideoCapturer {
    void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, CapturerObserver capturerObserver);

    void startCapture(int width, int height, int framerate);

    void stopCapture() throws InterruptedException;

    void changeCaptureFormat(int width, int height, int framerate);

    void dispose();

    boolean isScreencast();

    default void setFilter(VideoRenderer.FilterType filterType, ArrayList<Bitmap> bitmaps) {
    }
}
