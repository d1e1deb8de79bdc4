/*
 * Registered as a FrameListener on a SurfaceViewRenderer, it is called on the renderer's thread
 * for each frame. onFrame posts a runnable carrying the bitmap to the UI thread. removeAndCapture
 * detaches the listener and hands the bitmap to CaptureData, and the static bridge exposes that
 * private step to the package.
 */
package com.zendaza.argo.Activity.main;

import android.app.Activity;
import android.graphics.Bitmap;

import org.webrtc.EglRenderer;
import org.webrtc.SurfaceViewRenderer;

/**
 * One-shot frame grabber: hands the next rendered frame to the listener on the UI thread.
 */
class DirectCallFrameGrabber implements EglRenderer.FrameListener {
    final DirectCallActivity activity;
    final SurfaceViewRenderer remoteRender;
    final DirectCallActivity.CaptureData listener;
    /**
     * The activity whose UI thread receives the frame; it may be null, and frames are then
     * ignored.
     */
    final Activity uiActivity;

    public DirectCallFrameGrabber(DirectCallActivity directCallActivity, Activity activity, SurfaceViewRenderer surfaceViewRenderer, DirectCallActivity.CaptureData captureData) {
        this.activity = directCallActivity;
        this.uiActivity = activity;
        this.remoteRender = surfaceViewRenderer;
        this.listener = captureData;
    }

    /**
     * Static bridge that passes the renderer, listener and bitmap through unchanged.
     */
    public static void removeListenerAndCapture(DirectCallFrameGrabber frameListener, SurfaceViewRenderer surfaceViewRenderer, DirectCallActivity.CaptureData captureData, Bitmap bitmap) {
        frameListener.removeAndCapture(surfaceViewRenderer, captureData, bitmap);
    }

    @Override
    public void onFrame(final Bitmap bitmap) {
        // With no activity there is no UI thread to post to, so the frame is dropped and the
        // listener stays attached.
        if (this.uiActivity != null) {
            final SurfaceViewRenderer surfaceViewRenderer = this.remoteRender;
            final DirectCallActivity.CaptureData captureData = this.listener;
            // Each frame that arrives before the listener is removed posts its own runnable,
            // because removal happens only later on the UI thread.
            this.uiActivity.runOnUiThread(new ActionDispatchRunnable(this, surfaceViewRenderer, captureData, bitmap, 0));
        }
    }

    private void removeAndCapture(SurfaceViewRenderer surfaceViewRenderer, DirectCallActivity.CaptureData captureData, Bitmap bitmap) {
        // Removed before delivering so only one frame is captured per registration.
        surfaceViewRenderer.removeFrameListener(this);
        // The bitmap is handed over exactly as the renderer produced it.
        captureData.onCapture(bitmap);
    }
}
