/*
 * Attached as renderer events to the remote video view, it does its work only on the first
 * rendered frame. It posts deferred work to the UI thread, and startReceivingFramesIfActive,
 * reached through the static invoke method, starts frame receiving if the activity is still alive.
 */
package com.zendaza.argo.Activity.main;

import org.webrtc.RendererCommon;

/**
 * Starts frame receiving once the first frame is drawn.
 */
class RemoteFirstFrameEvents implements RendererCommon.RendererEvents, DirectCallActivity.FrameReceiverCallback {
    final DirectCallActivity activity;

    public RemoteFirstFrameEvents(DirectCallActivity outer) {
        this.activity = outer;
    }

    public static void invokeStartReceivingFramesIfActive(RemoteFirstFrameEvents events) {
        events.startReceivingFramesIfActive();
    }

    @Override
    public void onFirstFrameRendered() {
        // Posted to the UI thread because this callback arrives on the renderer's thread.
        activity.runOnUiThread(new DeferredActionRunnable(6, this));
    }

    @Override
    public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {}

    private void startReceivingFramesIfActive() {
        // Unlike the settings listener, a disconnecting call does not block this.
        if (activity.isFinishing() != true &&
            activity.isDestroyed() != true) {
            // Skipped once the activity is finishing or destroyed, since its views may be gone by
            // then.
            activity.startRecvFrame();
        }
    }
}
