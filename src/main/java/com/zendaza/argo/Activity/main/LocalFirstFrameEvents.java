/*
 * Attached as renderer events to the local video view, it does its work only on the first rendered
 * frame. onFirstFrameRendered arrives on the renderer's thread and posts deferred work to the UI
 * thread. applyLastSettingsIfReady, which other classes reach through the static invoke method,
 * restores the saved filter and face sticker only while the call is still active.
 */
package com.zendaza.argo.Activity.main;

import org.webrtc.RendererCommon;

/**
 * Reapplies the saved filter and face sticker once the first frame is drawn.
 */
class LocalFirstFrameEvents implements RendererCommon.RendererEvents, DirectCallActivity.SettingsRestoreCallback {
    final DirectCallActivity activity;

    public LocalFirstFrameEvents(DirectCallActivity outer) {
        this.activity = outer;
    }

    public static void invokeApplyLastSettingsIfReady(LocalFirstFrameEvents events) {
        events.applyLastSettingsIfReady();
    }

    @Override
    public void onFirstFrameRendered() {
        // Posted to the UI thread because this callback arrives on the renderer's thread.
        activity.runOnUiThread(new DeferredActionRunnable(5, this));
    }

    @Override
    public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {}

    private void applyLastSettingsIfReady() {
        // Skip when the activity is going away, since the renderer may already be released.
        if (activity.isFinishing() != true &&
            activity.isDestroyed() != true &&
            activity.isDisconnecting != true) {

            // The filter is restored first and the face sticker second.
            activity.setLastFilter();
            activity.setLastFaceStickerType();
        }
    }
}
