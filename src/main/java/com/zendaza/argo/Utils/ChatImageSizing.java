/*
 * Holds the pure sizing and orientation helpers that ChatImageEncoder uses: a power-of-two decode
 * sample, a final downscale factor, and a split of each EXIF orientation into a rotation angle
 * plus an optional horizontal mirror.
 */
package com.zendaza.argo.Utils;

import android.media.ExifInterface;

public final class ChatImageSizing {

    /**
     * MAX_EDGE is the target long edge in pixels. JPEG_QUALITY is passed to Bitmap.compress on its
     * 0–100 scale.
     */
    public static final int MAX_EDGE = 1280;
    public static final int JPEG_QUALITY = 80;

    private ChatImageSizing() {
    }

    // 縮小後の長辺がmaxEdgeを下回らない最大の2のべき乗を返す
    public static int sampleSize(int width, int height, int maxEdge) {
        // The long edge and the doubled sample are long values, so the division cannot overflow. A
        // non-positive size or maxEdge returns 1. Example: a long edge of 1000 with maxEdge 1280
        // stays at 1, because 500 is less than 1280.
        long side = Math.max(width, height);
        int sample = 1;
        if (side <= 0 || maxEdge <= 0) {
            return sample;
        }
        while (side / (sample * 2L) >= maxEdge) {
            sample *= 2;
        }
        return sample;
    }

    public static float scale(int width, int height, int maxEdge) {
        int side = Math.max(width, height);
        // Returns exactly 1 when the image already fits, so a small image gives an identity scale.
        // Example: a side of 2000 returns 0.64.
        if (side <= maxEdge || side <= 0 || maxEdge <= 0) {
            return 1f;
        }
        return (float) maxEdge / side;
    }

    public static boolean isMirrored(int exifOrientation) {
        // These are the four EXIF orientations that contain a flip. All other orientations are
        // treated as pure rotations.
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
            case ExifInterface.ORIENTATION_TRANSPOSE:
            case ExifInterface.ORIENTATION_TRANSVERSE:
                return true;
            default:
                return false;
        }
    }

    // EXIFの向きから回転角度を返す（反転は isMirrored で扱う）
    public static int rotationDegrees(int exifOrientation) {
        // The encoder rotates first and mirrors second. For example, FLIP_VERTICAL becomes a 180
        // degree turn followed by a horizontal flip, and TRANSPOSE becomes 90 degrees plus a flip.
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
            case ExifInterface.ORIENTATION_TRANSPOSE:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
            case ExifInterface.ORIENTATION_TRANSVERSE:
                return 270;
            default:
                return 0;
        }
    }
}
