/*
 * Watches the local renderer for its first rendered frame, then posts to the fragment's handler to
 * restore the last chosen filter and face sticker type. Resolution changes are ignored.
 */
package com.zendaza.argo.Fragment;

import com.zendaza.argo.Utils.CustomLog;

import org.webrtc.RendererCommon;

// Renderer events of the local renderer: reapplies the last filter and face sticker
// once the first frame has been rendered.
class FirstFrameListener implements RendererCommon.RendererEvents {
    final CallFragment callFragment;

    public FirstFrameListener(CallFragment callFragment) {
        this.callFragment = callFragment;
    }

    public static void runFirstFrameSetup(FirstFrameListener self) {
        self.runFirstFrameSetupNow();
    }

    private void runFirstFrameSetupNow() {
        // Setup is skipped once the fragment is detached or a disconnect is in progress, since the
        // posted task may run after either.
        if (callFragment.isAdded() == false) {
            return;
        }
        if (callFragment.isDisconnecting) {
            return;
        }

        callFragment.setLastFilter();
        callFragment.setLastFaceStickerType();
    }

    @Override
    public void onFirstFrameRendered() {
        String TAG = "CallFragment";
        CustomLog.e(TAG+callFragment.hashCode(), "onStartRecvFrame localRender");

        // Posting queues the setup on the handler's looper instead of running it inside the
        // renderer callback.
        callFragment.mHandler.post(()->{
            runFirstFrameSetup(FirstFrameListener.this);
        });

        if(callFragment.isAnimationCancel) {
        }
    }

    @Override
    public void onFrameResolutionChanged(int i, int i1, int i2) {
    }
}
