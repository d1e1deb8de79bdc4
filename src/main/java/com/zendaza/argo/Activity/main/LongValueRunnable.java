package com.zendaza.argo.Activity.main;

import android.view.KeyEvent;

import com.zendaza.argo.view.ArgoGLSurfaceView;

/**
 * Runs a callback that takes a long value: kind 0 targets a DirectCallActivity,
 * any other kind an ArgoGLSurfaceView.
 */
public final class LongValueRunnable implements Runnable {

    public final int kind;
    public final KeyEvent.Callback target;
    public final long value;

    public LongValueRunnable(KeyEvent.Callback target, long value, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public void run() {
        // Only 0 is checked, so any other kind, not just 1, treats target as an ArgoGLSurfaceView;
        // a mismatched target fails with ClassCastException when run.
        switch (kind) {
            case 0:
                DirectCallActivity.invokeIceConnected((DirectCallActivity) target, value);
                return;
            default:
                ArgoGLSurfaceView.drainFinishQueue((ArgoGLSurfaceView) target, value);
        }
    }
}
