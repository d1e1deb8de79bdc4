/*
 * Wraps the legacy android.hardware.Camera API. An instance opens cameras and copies a camera's
 * facing and sensor orientation into a CameraInfo2. The static getCameraDisplayOrientation
 * combines that CameraInfo2 with the display rotation to give the preview rotation, so callers
 * fill the struct through getCameraInfo first.
 */
package com.zendaza.argo.GpuImage.Utils;

import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;

/**
 * Camera1 helper of the preview: opens a camera by id, reads its facing and sensor orientation,
 * and works out the rotation the preview is drawn with.
 */
public class CameraHelper {

    private final Context mContext;

    public CameraHelper(final Context context) {
        mContext = context;
    }

    public Camera openCamera(final int id) {
        // Camera.open throws a RuntimeException when the camera cannot be connected, for example
        // while another client holds it.
        return Camera.open(id);
    }

    public void getCameraInfo(final int cameraId, final CameraInfo2 cameraInfo) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        cameraInfo.facing = info.facing;
        cameraInfo.orientation = info.orientation;
    }

    /**
     * @param displayRotation the display rotation (Surface.ROTATION_0 .. ROTATION_270)
     * @return the rotation in degrees that turns the camera image upright on the display
     */
    public static int getCameraDisplayOrientation(final int displayRotation, final CameraInfo2 info) {
        int degrees = 0;
        // Any value other than the four Surface constants leaves degrees at 0.
        switch (displayRotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        // Front: orientation 270 on ROTATION_90 gives (270 + 90) % 360 = 0. Back: orientation 90
        // on ROTATION_270 gives (90 - 270 + 360) % 360 = 180, and the added 360 keeps the result
        // non-negative.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (info.orientation + degrees) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    public static class CameraInfo2 {
        public int facing;
        public int orientation;
    }
}
