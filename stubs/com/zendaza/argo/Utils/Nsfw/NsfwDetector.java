// Stand-in for the app's on-device NSFW image classifier (a NudeNet model run on the device), which is not rebuilt
// here: there is no model, so the detector never becomes ready, reports each detection as failed (a negative
// score, which the callers route to their fallback) and its benchmark as unavailable.
package com.zendaza.argo.Utils.Nsfw;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

public final class NsfwDetector {
    private static final String TAG = "NSFW";

    private NsfwDetector() {
    }

    /** The result of a detection over several crops of one image; a negative max marks a failure. */
    public static final class MultiCropResult {
        public final float max;
        public final float[] scores;

        public MultiCropResult(float max, float[] scores) {
            this.max = max;
            this.scores = scores;
        }

        public static MultiCropResult failure() {
            return new MultiCropResult(-1f, new float[0]);
        }
    }

    public static synchronized void initialize(Context context) {
        Log.i(TAG, "on-device NSFW model not available (stand-in)");
    }

    public static synchronized boolean isInitialized() {
        return false;
    }

    public static void prewarm(Context context) {
        initialize(context);
    }

    public static synchronized void release() {
    }

    /** Score of one image in [0, 1]; -1 when no score can be had. */
    public static float detect(Bitmap bitmap) {
        return -1f;
    }

    public static MultiCropResult detectMultiCrop(Bitmap bitmap, AtomicBoolean settled) {
        return MultiCropResult.failure();
    }

    /** Milliseconds one detection takes on this device; -1 when the detector cannot run. */
    public static long benchmark(Context context) {
        return -1L;
    }
}
