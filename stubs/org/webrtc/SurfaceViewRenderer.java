// Stands in for the WebRTC media engine (org.webrtc), whose native code cannot load on the JVM.
// A SurfaceView that would draw the frames it is given. No EGL exists here: it draws nothing, reports the first
// frame it gets to its RendererEvents, and keeps its settings and frame listeners. getRecvFrame and setFilter are
// the older customised engine's members.
package org.webrtc;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.SurfaceView;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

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

    private final List<EglRenderer.FrameListener> frameListeners = new CopyOnWriteArrayList<EglRenderer.FrameListener>();
    private RendererCommon.RendererEvents rendererEvents;
    private RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_BALANCED;
    private boolean mirror;
    private boolean enableHardwareScaler;
    private boolean firstFrameRendered;
    private boolean initialized;
    private VideoRenderer.FilterType filterType = VideoRenderer.FilterType.NONE;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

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
        frameListeners.add(listener);
    }

    public void removeFrameListener(EglRenderer.FrameListener listener) {
        frameListeners.remove(listener);
    }

    public void setFilter(VideoRenderer.FilterType filterType, ArrayList<Bitmap> bitmaps) {
        this.filterType = filterType;
    }

    // The last received frame as RGBA; null because nothing is drawn here.
    public FrameInfo getRecvFrame() {
        return null;
    }

    @Override
    public void onFrame(VideoFrame frame) {
        onFrameRendered();
    }

    @Override
    public void renderFrame(VideoRenderer.I420Frame frame) {
        onFrameRendered();
    }

    private void onFrameRendered() {
        RendererCommon.RendererEvents events;
        synchronized (this) {
            if (!initialized || firstFrameRendered) {
                return;
            }
            firstFrameRendered = true;
            events = rendererEvents;
        }
        if (events != null) {
            events.onFirstFrameRendered();
        }
    }
}
