/*
 * Forwards a host, an int position and one argument to camera helpers for both age verification
 * capture and direct call preview. The selector chooses the helper and the casts applied to host
 * and argument. The host is stored as Object so that either constructor can fill it.
 */
package com.zendaza.argo.Activity.main;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import androidx.appcompat.app.AppCompatActivity;

public final class CameraPreviewRunnable implements Runnable {
    public final Object argument;
    public final Object host;
    public final int position;
    public final int selector;

    /**
     * The host parameter is declared as AppCompatActivity, so this constructor cannot take the CaptureCallback
     * that selector 0 expects; use the other constructor for that.
     */
    public CameraPreviewRunnable(AppCompatActivity activity, int position, Object argument, int selector) {
        this.selector = selector;
        this.host = activity;
        this.position = position;
        this.argument = argument;
    }

    @Override
    public final void run() {
        // Selector 1 expects an AgeVerificationActivity with a String, 2 a DirectCallActivity with
        // an opened Camera, and any other value a DirectCallActivity with a SurfaceHolder. The
        // position comes before the argument for the two direct call helpers but after it for the
        // two age verification ones, so keep that order when editing a call.
        switch (this.selector) {
            case 0:
                AgeVerificationActivity.CaptureCallback.startCapture((AgeVerificationActivity.CaptureCallback) this.host, (String) this.argument, this.position);
                return;
            case 1:
                AgeVerificationActivity.reportCameraOpenError((AgeVerificationActivity) this.host, (String) this.argument, this.position);
                return;
            case 2:
                DirectCallActivity.invokePreviewCameraOpened((DirectCallActivity) this.host, this.position, (Camera) this.argument);
                return;
            default:
                DirectCallActivity.invokeOpenPreviewOnCameraThread((DirectCallActivity) this.host, this.position, (SurfaceHolder) this.argument);
                return;
        }
    }

    // Used only for the capture callback, so the selector is fixed to 0.
    public CameraPreviewRunnable(AgeVerificationActivity.CaptureCallback callback, String str, int position) {
        this.selector = 0;
        this.host = callback;
        this.argument = str;
        this.position = position;
    }
}
