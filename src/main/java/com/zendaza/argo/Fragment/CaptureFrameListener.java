/*
 * One-shot frame grab from a remote SurfaceViewRenderer. onFrame receives a bitmap, hops to the
 * activity's UI thread, and there removes itself from the renderer before passing the bitmap to
 * the CaptureData callback.
 */
package com.zendaza.argo.Fragment;

import android.app.Activity;
import android.graphics.Bitmap;

import org.webrtc.EglRenderer;
import org.webrtc.SurfaceViewRenderer;

// Takes one frame from the remote renderer: on the UI thread it unregisters itself
// and hands the frame to the capture callback.
class CaptureFrameListener implements EglRenderer.FrameListener {
    final SurfaceViewRenderer remoteRender;
    final CallFragment.CaptureData listener;
    final Activity activity;
    final CallFragment callFragment;

    public CaptureFrameListener(CallFragment callFragment, Activity activity, SurfaceViewRenderer remoteRender, CallFragment.CaptureData listener) {
        this.callFragment = callFragment;
        this.activity = activity;
        this.remoteRender = remoteRender;
        this.listener = listener;
    }
    public static void removeFrameListenerAndCapture(CaptureFrameListener self, SurfaceViewRenderer remoteRender, CallFragment.CaptureData listener, Bitmap bitmap) {
        self.removeAndCapture(remoteRender, listener, bitmap);
    }

    private void removeAndCapture(SurfaceViewRenderer remoteRender, CallFragment.CaptureData listener, Bitmap bitmap) {
        // Removing the listener before the callback stops later frames from reaching onCapture
        // again.
        remoteRender.removeFrameListener(this);
        listener.onCapture(bitmap);
    }

    @Override
    public void onFrame(Bitmap bitmap) {
        // With a null activity the frame is dropped and the listener stays registered on the
        // renderer.
        if(activity != null) {
            activity.runOnUiThread(()->{
                removeFrameListenerAndCapture(CaptureFrameListener.this, remoteRender, listener, bitmap);
            });
        }
    }
}
