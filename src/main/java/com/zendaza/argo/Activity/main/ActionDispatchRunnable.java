/*
 * Packs four untyped arguments and an integer selector into a Runnable, so that one of two static
 * handlers can run later, for example after being posted to another thread. run() casts each
 * stored object to the parameter type of the chosen handler. The caller must therefore pass
 * objects that match the selector, or run() throws ClassCastException.
 */
package com.zendaza.argo.Activity.main;

import android.graphics.Bitmap;

import java.util.concurrent.atomic.AtomicBoolean;

import org.webrtc.SurfaceViewRenderer;

public final class ActionDispatchRunnable implements Runnable {
    public final Object activity;
    public final Object renderer;
    public final Object captureData;
    public final Object bitmap;

    public ActionDispatchRunnable(Object activity, Object renderer, Object captureData, Object bitmap, int type) {
        this.type = type;
        this.activity = activity;
        this.renderer = renderer;
        this.captureData = captureData;
        this.bitmap = bitmap;
    }

    /**
     * Selector read by run(): 0 takes the frame-grabber path, and every other value falls through
     * to the default branch.
     */
    public final int type;

    @Override
    public final void run() {
        // Type 0 expects a DirectCallFrameGrabber, a renderer, capture data and a bitmap; any other
        // type expects a MyProfileDialogActivity, two AtomicBooleans and a String.
        switch (type) {
            case 0:
                DirectCallFrameGrabber.removeListenerAndCapture(
                        (DirectCallFrameGrabber ) activity,
                        (SurfaceViewRenderer) renderer,
                        (DirectCallActivity.CaptureData) captureData,
                        (Bitmap) bitmap
                );
                break;
            default:
                MyProfileDialogActivity.onGoogleVisionTimeout(
                        (MyProfileDialogActivity ) activity,
                        (AtomicBoolean) renderer,
                        (AtomicBoolean) captureData,
                        (String) bitmap);
        }
    }
}
