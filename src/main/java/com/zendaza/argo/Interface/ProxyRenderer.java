/*
 * Forwards each frame to whichever sink is current. Target and pending callback are read under the
 * object's lock and used outside it, so onFrame on the video thread does not block setTarget or
 * resetFirstFrame callers, nor they it.
 */
package com.zendaza.argo.Interface;

import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

/**
 * A video sink that forwards frames to a target which can be swapped at any time (used to swap
 * the local and remote views). resetFirstFrame arms a one-shot callback that runs on the next
 * frame delivered.
 */
public class ProxyRenderer implements VideoSink {
    private VideoSink target;
    private Runnable firstFrameCallback;

    @Override
    public void onFrame(VideoFrame frame) {
        VideoSink sink;
        Runnable callback;
        synchronized (this) {
            sink = target;
            callback = firstFrameCallback;
            // Cleared in the same locked step that reads it, so two frames arriving together
            // cannot both run the callback.
            firstFrameCallback = null;
        }
        // With no target the frame is dropped, but an armed callback still runs.
        if (sink != null) {
            sink.onFrame(frame);
        }
        if (callback != null) {
            callback.run();
        }
    }

    public synchronized void setTarget(SurfaceViewRenderer target) {
        this.target = target;
    }

    /**
     * The callback runs once, on the first frame after this call; a later call replaces it.
     */
    public synchronized void resetFirstFrame(Runnable callback) {
        this.firstFrameCallback = callback;
    }
}
