// Stands in for the WebRTC media engine (org.webrtc), whose native code cannot load on the JVM.
// A SurfaceView that would draw the frames it is given. No EGL exists here: it draws nothing, reports the first
// frame and its size to its RendererEvents, and hands each frame listener one plain bitmap of the next frame's size.
// getRecvFrame and setFilter are the older customised engine's members.
package org.webrtc;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.SurfaceView;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SurfaceViewRenderer extends SurfaceView implements VideoSink, VideoRenderer.Callbacks {
    public static class FrameInfo {
        public final int width;
        public final int height;
        public final ByteBuffer rgbaBuffer;

        public FrameInfo(int width, int height, ByteBuffer rgbaBuffer) {
            this.width = width;
            this.height = height;
            this.rgbaBuffer = rgbaBuffer;
        }
    }

    // The plain grey every stand-in frame has.
    private static final int FRAME_COLOR = 0xFF808080;

    private final Map<EglRenderer.FrameListener, Float> frameListeners = new ConcurrentHashMap<EglRenderer.FrameListener, Float>();
    private RendererCommon.RendererEvents rendererEvents;
    private RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_BALANCED;
    private boolean mirror;
    private boolean enableHardwareScaler;
    private boolean firstFrameRendered;
    private boolean initialized;
    private int lastWidth;
    private int lastHeight;
    private VideoRenderer.FilterType filterType = VideoRenderer.FilterType.NONE;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * sharedContext is ignored and nothing is drawn, whereas the real renderer makes an EGL
     * context and draws each frame to the surface.
     */
    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        synchronized (this) {
            this.rendererEvents = rendererEvents;
            firstFrameRendered = false;
            initialized = true;
        }
    }

    public void release() {
        synchronized (this) {
            initialized = false;
            rendererEvents = null;
        }
        frameListeners.clear();
    }

    /**
     * These settings are only stored here, since nothing is drawn, unlike the real renderer, which
     * applies them when drawing.
     */
    public void setScalingType(RendererCommon.ScalingType scalingType) {
        this.scalingType = scalingType;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public void setEnableHardwareScaler(boolean enabled) {
        this.enableHardwareScaler = enabled;
    }

    public void addFrameListener(EglRenderer.FrameListener listener, float scale) {
        frameListeners.put(listener, scale);
    }

    public void removeFrameListener(EglRenderer.FrameListener listener) {
        frameListeners.remove(listener);
    }

    public void setFilter(VideoRenderer.FilterType filterType, ArrayList<Bitmap> bitmaps) {
        this.filterType = filterType;
    }

    // The last received frame as RGBA (a plain grey one here); null before any frame arrived.
    public FrameInfo getRecvFrame() {
        int width;
        int height;
        synchronized (this) {
            width = lastWidth;
            height = lastHeight;
        }
        if (width <= 0 || height <= 0) {
            return null;
        }
        ByteBuffer rgba = ByteBuffer.allocate(width * height * 4);
        while (rgba.hasRemaining()) {
            rgba.put((byte) 0x80).put((byte) 0x80).put((byte) 0x80).put((byte) 0xFF);
        }
        rgba.rewind();
        return new FrameInfo(width, height, rgba);
    }

    @Override
    public void onFrame(VideoFrame frame) {
        onFrameRendered(frame.width, frame.height, frame.rotation);
    }

    @Override
    public void renderFrame(VideoRenderer.I420Frame frame) {
        onFrameRendered(frame.width, frame.height, frame.rotationDegree);
    }

    private void onFrameRendered(int width, int height, int rotation) {
        RendererCommon.RendererEvents events;
        synchronized (this) {
            if (!initialized) {
                return;
            }
            // Events are passed only for the first frame after init, so later size or rotation
            // changes are never reported, whereas the real renderer reports each change.
            events = firstFrameRendered ? null : rendererEvents;
            firstFrameRendered = true;
            lastWidth = width;
            lastHeight = height;
        }
        if (events != null) {
            events.onFrameResolutionChanged(width, height, rotation);
            events.onFirstFrameRendered();
        }
        // Like the engine's renderer, each listener is called once and then dropped.
        for (EglRenderer.FrameListener listener : frameListeners.keySet()) {
            Float scale = frameListeners.remove(listener);
            if (scale != null) {
                // A 640 by 480 frame at scale 0.5 gives a 320 by 240 grey bitmap, while the real
                // renderer copies the frame's pixels.
                Bitmap bitmap = Bitmap.createBitmap(Math.max((int) (width * scale), 1), Math.max((int) (height * scale), 1),
                        Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(FRAME_COLOR);
                listener.onFrame(bitmap);
            }
        }
    }
}
