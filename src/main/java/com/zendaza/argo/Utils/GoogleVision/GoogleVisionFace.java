/*
 * Runs ML Kit face detection on bitmaps and reduces each result to a pass/fail or a single largest
 * face, judged by that face's box width against the bitmap's shorter edge. Each detect call checks
 * MlKitAvailability, takes a lazily created shared detector, wraps the bitmap as an InputImage and
 * starts an asynchronous task. The task's FaceResultAdapter and FaceErrorAdapter listeners call
 * back into the dispatch methods here. The two detectors live in volatile static fields guarded by
 * the class lock, which prewarm and releaseDetector also take. prewarm records in
 * MlKitAvailability whether Play Services reports the face module as available.
 */
package com.zendaza.argo.Utils.GoogleVision;

import taskutil.TaskUtils;

import tasks.Task;
import tasks.TaskExecutors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.SystemClock;

import com.google.android.gms.internal.mlkit_vision_face_bundled.L;
import com.google.mlkit.vision.face.internal.FaceDetectorImpl;
import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.Utils;

import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.co.cyberagent.android.gpuimage.sticker.MlKitAvailability;

import gmsapi.ApiOptionDefaults;
import gmsapi.ApiSettings;

import moduleinstall.ModuleInstallApiClient;

import moduleresult.ModuleAvailability;

import facedetection.DetectorOptions;
import facedetection.Face;
import facedetection.FaceDetector;

import visionimage.InputImage;

public class GoogleVisionFace {

    static final String TAG = "GoogleVisionFace";

    /** Minimum face bounding box as fraction of shortest frame edge. */
    private static final float MIN_FACE_RATIO = 0.15f;

    /** Shared, long-lived face detector, initialized lazily. */
    private static volatile FaceDetector sDetector;

    /** Shared, long-lived face detector used for largest-face detection. */
    private static volatile FaceDetector sPreviewDetector;

    /**
     * Reached from FaceResultAdapter with any kind other than 0; minDirection is the shorter
     * bitmap edge captured when the task was started.
     */
    public static void dispatchFaces(Utils.ActionCallback callback, int minDirection, List<Face> faces) {
        handleFaces(callback, minDirection, faces);
    }

    /**
     * Reached from FaceResultAdapter kind 0, which is the kind detectLargestFace uses.
     */
    public static void dispatchLargestFace(Utils.ActionCallback callback, int minDirection, List<Face> faces) {
        handleLargestFace(callback, minDirection, faces);
    }

    /**
     * Reached from FaceErrorAdapter for any kind other than 0; the exception is only logged and is
     * not passed to the callback.
     */
    public static void dispatchDetectFaceError(Utils.ActionCallback callback, Exception e) {
        handleDetectFaceError(callback, e);
    }

    public static void dispatchLargestFaceError(Utils.ActionCallback callback, Exception e) {
        handleLargestFaceError(callback, e);
    }

    /**
     * Detects faces using Google Vision (ML Kit).
     * Assumes orientation is already corrected.
     * If the largest face is >= MIN_FACE_RATIO of the shorter frame edge, onSuccess is called.
     */
    public static void detectFace(Context context, Bitmap bmp, Utils.ActionCallback<Void> callback) {
        // Every early exit reports onFailure(null), the same signal as "no face", so callers
        // cannot tell a setup failure from an empty result.
        if (context == null || bmp == null) {
            if (callback != null) callback.onFailure(null);
            return;
        }
        // Reads the flag that prewarm and a failed getDetector set, so detection is skipped
        // without touching the detector.
        if (!MlKitAvailability.isAvailable()) {
            if (callback != null) callback.onFailure(null);
            return;
        }

        // Null means creating the detector just failed; getDetector has already marked ML Kit
        // unavailable, so later calls can stop at the availability check.
        FaceDetector fd = getDetector();
        if (fd == null) {
            if (callback != null) callback.onFailure(null);
            return;
        }

        InputImage image;
        try {
            // Same as InputImage.fromBitmap with rotation 0, including its creation logging.
            long elapsedRealtime = SystemClock.elapsedRealtime();
            image = new InputImage(bmp);
            InputImage.logImageCreation(-1, 1, elapsedRealtime, bmp.getHeight(), bmp.getWidth(), bmp.getAllocationByteCount(), 0);
        } catch (Throwable ex) {
            CustomLog.e(TAG, "InputImage.fromBitmap failed: " + ex);
            if (callback != null) callback.onFailure(null);
            return;
        }

        // Captured now, before the task runs. Example: a 1080x1920 bitmap gives 1080, so the
        // widest face then needs a box at least 162 px wide (0.15 × 1080) to pass.
        final int minDirection = Math.min(bmp.getWidth(), bmp.getHeight());

        // Starting the task can itself throw; that is caught below and reported like any other
        // failure.
        try {
            Task<List<Face>> task = ((FaceDetectorImpl) fd).d(image);

            // Kind 1 routes results to handleFaces, which reports only pass or fail, with a null
            // payload; the adapter carries minDirection as its value.
            task.addOnSuccessListener(TaskExecutors.a, new FaceResultAdapter(minDirection, 1, callback));
            task.addOnFailureListener(new FaceErrorAdapter(callback, 1));
        } catch (Throwable ex) {
            CustomLog.e(TAG, "detector.process failed: " + ex);
            if (callback != null) callback.onFailure(null);
        }
    }

    /**
     * Detects the largest face on the given photo.
     * Callback success -> largest face found.
     * Callback failure -> no usable face.
     */
    public static void detectLargestFace(Bitmap bitmap, Utils.ActionCallback<Face> callback) {
        if (bitmap == null) {
            if (callback != null) callback.onFailure(null);
            return;
        }
        if (!MlKitAvailability.isAvailable()) {
            if (callback != null) callback.onFailure(null);
            return;
        }

        // Uses a separate detector from detectFace. Unlike getDetector, a failure here does not
        // mark ML Kit unavailable, so the next call tries to create the preview detector again.
        FaceDetector fd = getPreviewDetector();
        if (fd == null) {
            if (callback != null) callback.onFailure(null);
            return;
        }

        InputImage image;
        try {
            long elapsedRealtime = SystemClock.elapsedRealtime();
            image = new InputImage(bitmap);
            InputImage.logImageCreation(-1, 1, elapsedRealtime, bitmap.getHeight(), bitmap.getWidth(), bitmap.getAllocationByteCount(), 0);
        } catch (Throwable ex) {
            CustomLog.e(TAG, "detectLargestFace fromBitmap failed: " + ex);
            if (callback != null) callback.onFailure(null);
            return;
        }

        // Same shorter-edge measure as detectFace, passed to handleLargestFace through the
        // adapter.
        final int minDirection = Math.min(bitmap.getWidth(), bitmap.getHeight());

        try {
            Task<List<Face>> task = ((FaceDetectorImpl) fd).d(image);

            // Kind 0 makes handleLargestFace deliver the widest face itself once it clears the
            // size threshold.
            task.addOnSuccessListener(TaskExecutors.a, new FaceResultAdapter(minDirection, 0, callback));
            task.addOnFailureListener(new FaceErrorAdapter(callback, 0));
        } catch (Throwable ex) {
            CustomLog.e(TAG, "detectLargestFace detector.process failed: " + ex);
            if (callback != null) callback.onFailure(null);
        }
    }

    /** Outcome of the preview's largest-face check: the face box, no usable face, or an error. */
    public interface FaceDetectedCallback {
        /**
         * Receives the bounding box of the face chosen by width.
         */
        void onFaceDetected(Rect faceBounds);

        /**
         * Called whenever the wrapped callback fails with a null Error, which covers faces that
         * are too small, empty results and detection that could not run.
         */
        void onNoFace();

        /**
         * Called only when the wrapped callback receives a non-null Error, which is then wrapped
         * in an Exception.
         */
        void onDetectionFailed(Exception e);
    }

    /**
     * The largest-face check above, reported through a FaceDetectedCallback. The detection paths
     * report a failure without an Error for "no usable face".
     */
    public static void detectLargestFace(Bitmap bitmap, final FaceDetectedCallback callback) {
        // Adapts FaceDetectedCallback to the ActionCallback overload. The callback must be
        // non-null, because the wrapper calls it without checking.
        detectLargestFace(bitmap, new Utils.ActionCallback<Face>() {
            @Override
            public void onSuccess(Face face) {
                // face is non-null here because handleLargestFace calls onSuccess only with a face
                // it found.
                callback.onFaceDetected(face.boundingBox);
            }

            @Override
            public void onFailure(Error error) {
                if (error != null) {
                    callback.onDetectionFailed(new Exception(error));
                } else {
                    callback.onNoFace();
                }
            }
        });
    }

    /**
     * Returns the shared face detector, creating it on first use.
     * If it can't be created, ML Kit is marked unavailable and null is returned.
     */
    private static FaceDetector getDetector() {
        // Double-checked locking: the unsynchronized volatile read serves the common case, and the
        // re-read inside the lock keeps two threads from both creating a detector.
        FaceDetector fd = sDetector;
        if (fd != null) return fd;
        synchronized (GoogleVisionFace.class) {
            fd = sDetector;
            if (fd != null) return fd;
            try {
                // Uses the same DetectorOptions(1) configuration as the preview detector and
                // prewarm.
                fd = L.a(new DetectorOptions(1));
                sDetector = fd;
                return fd;
            } catch (Throwable t) {
                // ML Kit unusable: mark it unavailable so later calls skip detection.
                CustomLog.e(TAG, "getDetector init failed: " + t);
                MlKitAvailability.markUnavailable();
                return null;
            }
        }
    }

    /**
     * Same locking as getDetector, for the detector used by detectLargestFace. prewarm never fills
     * this field, so this detector is only ever created here, on first use.
     */
    private static FaceDetector getPreviewDetector() {
        FaceDetector fd = sPreviewDetector;
        if (fd != null) return fd;
        synchronized (GoogleVisionFace.class) {
            fd = sPreviewDetector;
            if (fd != null) return fd;
            try {
                fd = L.a(new DetectorOptions(1));
                sPreviewDetector = fd;
                return fd;
            } catch (Throwable t) {
                CustomLog.e(TAG, "getPreviewDetector init failed: " + t);
                return null;
            }
        }
    }

    private static void handleFaces(Utils.ActionCallback callback, int minDirection, List<Face> faces) {
        // A null or empty result fails in the same way as a face that is too small.
        if (faces == null || faces.isEmpty()) {
            if (callback != null) callback.onFailure(null);
            return;
        }

        // Find largest face by bounding box width
        int maxBboxWidth = 0;
        Face largest = null;
        // Picks the face with the widest box. Ties keep the earlier face, and because the
        // comparison is strict against a starting value of 0, a box of width 0 or less is never
        // chosen.
        for (Face f : faces) {
            if (f.boundingBox == null) continue;
            int w = f.boundingBox.width();
            if (w > maxBboxWidth) {
                maxBboxWidth = w;
                largest = f;
            }
        }

        // Reached when every face lacked a box or had a width that is not positive.
        if (largest == null) {
            if (callback != null) callback.onFailure(null);
            return;
        }

        // A minDirection that is not positive forces the ratio to 0, which fails the check instead
        // of dividing by zero. Example: a 200 px box over a 1080 px edge gives about 0.185 and
        // passes; 150 px gives about 0.139 and fails.
        float ratio = minDirection > 0 ? (float) maxBboxWidth / (float) minDirection : 0f;
        boolean passed = ratio >= MIN_FACE_RATIO;

        CustomLog.v(TAG, "face detected: bboxW=" + maxBboxWidth
                + " frameMin=" + minDirection + " ratio=" + ratio + " pass=" + passed);

        if (passed) {
            // Success carries no face, so detectFace callers learn only that a large enough face
            // exists.
            if (callback != null) callback.onSuccess(null);
        } else {
            if (callback != null) callback.onFailure(null);
        }
    }

    /**
     * Same selection and threshold as handleFaces, but on success it hands over the chosen face.
     */
    private static void handleLargestFace(Utils.ActionCallback callback, int minDirection, List<Face> faces) {
        if (faces == null || faces.isEmpty()) {
            if (callback != null) callback.onFailure(null);
            return;
        }

        int maxBboxWidth = 0;
        Face largest = null;
        for (Face f : faces) {
            if (f.boundingBox == null) continue;
            int w = f.boundingBox.width();
            if (w > maxBboxWidth) {
                maxBboxWidth = w;
                largest = f;
            }
        }

        if (largest == null) {
            if (callback != null) callback.onFailure(null);
            return;
        }

        float ratio = minDirection > 0 ? (float) maxBboxWidth / (float) minDirection : 0f;
        if (ratio < MIN_FACE_RATIO) {
            CustomLog.v(TAG, "detectLargestFace: face too small ratio=" + ratio);
            if (callback != null) callback.onFailure(null);
            return;
        }

        // The face returned is the one whose box width produced the ratio checked above.
        if (callback != null) callback.onSuccess(largest);
    }

    /**
     * The exception is logged but not forwarded, so callers see the same null failure as for "no
     * face".
     */
    private static void handleDetectFaceError(Utils.ActionCallback callback, Exception e) {
        CustomLog.e(TAG, "detectFace error: " + e);
        if (callback != null) callback.onFailure(null);
    }

    /**
     * Same handling as handleDetectFaceError, for tasks started by detectLargestFace.
     */
    private static void handleLargestFaceError(Utils.ActionCallback callback, Exception e) {
        CustomLog.e(TAG, "detectLargestFace process error: " + e);
        if (callback != null) callback.onFailure(null);
    }

    /**
     * Asks Google Play Services whether the ML Kit face detection module is
     * available and reports the result via {@link MlKitAvailability}.
     */
    public static void prewarm(Context context) {
        // A null context is treated the same as the module being unavailable.
        if (context == null) {
            MlKitAvailability.markUnavailable();
            return;
        }
        FaceDetector fd = null;
        try {
            // A detector is needed as the argument to areModulesAvailable; finally closes it
            // unless it is adopted as the shared detector below.
            fd = L.a(new DetectorOptions(1));
            Task task = new ModuleInstallApiClient(context, null, ModuleInstallApiClient.API,
                    ApiOptionDefaults.NO_OPTIONS,
                    ApiSettings.DEFAULT_SETTINGS)
                    .areModulesAvailable(fd);
            // Waits up to 10 seconds for the answer. Any throw from this wait or from the setup
            // above lands in the catch and marks ML Kit unavailable.
            ModuleAvailability result = (ModuleAvailability) TaskUtils.await(task, 10L, TimeUnit.SECONDS);
            // A null result counts as unavailable.
            boolean available = result != null && result.available;
            if (available) {
                CustomLog.i(TAG, "ML Kit face detection module available");
                MlKitAvailability.markAvailable();
                // Keep this detector alive as the shared instance instead of
                // closing it, so later getDetector() calls reuse it.
                synchronized (GoogleVisionFace.class) {
                    // If getDetector already created a shared detector, this one stays in fd and
                    // is closed in finally; clearing fd hands ownership to sDetector.
                    if (sDetector == null) {
                        sDetector = fd;
                        fd = null;
                    }
                }
            } else {
                CustomLog.w(TAG, "ML Kit face detection module unavailable");
                MlKitAvailability.markUnavailable();
            }
        } catch (Throwable t) {
            CustomLog.e(TAG, "prewarm/ModuleInstall failed: " + t);
            MlKitAvailability.markUnavailable();
        } finally {
            // Runs on every path, so a detector that was not adopted above is not left open.
            if (fd != null) {
                try { fd.close(); } catch (Throwable ignored) {}
            }
        }
    }

    /**
     * Closes and drops both shared detectors. The next detection creates them again.
     * Synchronized against the detector getters.
     */
    public static void releaseDetector() {
        // Held so that a getter creating a detector, or prewarm adopting one, cannot interleave
        // with the close and clear.
        synchronized (GoogleVisionFace.class) {
            if (sDetector != null) {
                try {
                    // A failed close is logged and the field is still cleared, so the next
                    // detection builds a fresh detector.
                    sDetector.close();
                } catch (Throwable t) {
                    CustomLog.e(TAG, "releaseDetector close failed: " + t);
                }
                sDetector = null;
            }
            if (sPreviewDetector != null) {
                try {
                    sPreviewDetector.close();
                } catch (Throwable t) {
                    CustomLog.e(TAG, "releasePreviewDetector close failed: " + t);
                }
                sPreviewDetector = null;
            }
        }
    }
}
