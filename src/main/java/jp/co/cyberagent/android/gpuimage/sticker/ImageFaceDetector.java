/*
 * Runs face detection on one camera frame at a time and publishes four landmark points in the
 * public leyePoint, reyePoint, lnosePoint and rnosePoint fields, which ImageStickerOverlay reads
 * directly. A lazily created shared instance builds the detector once and records in
 * MlKitAvailability whether that worked. DetectFace refuses work when there is no detector or a
 * previous request is still pending. Results arrive through listeners on TaskExecutors.executor,
 * which overwrite the point fields, set mFaceDetected and clear the busy flag so the next frame
 * can be submitted.
 */
package jp.co.cyberagent.android.gpuimage.sticker;

import tasks.AsyncOperation;
import tasks.OnFailureListener;
import tasks.OnSuccessListener;
import tasks.Task;
import tasks.TaskExecutors;

import android.graphics.PointF;
import android.os.SystemClock;
import android.util.Log;
import android.util.SparseArray;

import com.google.android.gms.internal.mlkit_vision_face_bundled.L;
import com.google.mlkit.vision.face.internal.FaceDetectorImpl;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import common.Preconditions;

import image.FrameInput;

import face.AuthCompleteListener;
import face.DialogActionListener;
import face.Face;
import face.FaceContour;

public class ImageFaceDetector {
    /**
     * Declared as DialogActionListener but holds the FaceDetectorImpl built in the constructor and
     * is cast back in DetectFace; null when construction threw.
     */
    private DialogActionListener mDetector;

    /**
     * The four points stay null until the first completed detection or initPoints call, so readers
     * must check for null.
     */
    public PointF leyePoint = null;
    public PointF reyePoint = null;
    public PointF lnosePoint = null;
    public PointF rnosePoint = null;
    /**
     * Set true when a detection yields the points and false when it finds no face; left unchanged
     * on a caught NullPointerException or a failed task.
     */
    public boolean mFaceDetected = false;

    /**
     * Set when a task is submitted and cleared by whichever listener runs, so at most one
     * detection is outstanding and frames arriving meanwhile get null.
     */
    private boolean mIsProcessing = false;
    private static ImageFaceDetector mImageFaceDetector;

    public static ImageFaceDetector getInstance() {
        if (mImageFaceDetector == null)
            mImageFaceDetector = new ImageFaceDetector();
        return mImageFaceDetector;
    }

    /**
     * Catching Throwable means a missing or broken detector library leaves mDetector null and
     * marks ML Kit unavailable instead of crashing construction.
     */
    public ImageFaceDetector() {
        FaceDetectorImpl detectorImpl = null;
        try {
            detectorImpl = L.a(
                new AuthCompleteListener(2));
            MlKitAvailability.markAvailable();
        } catch (Throwable t) {
            Log.e("GPUImageSticker", "ImageFaceDetector init failed: " + t);
            MlKitAvailability.markUnavailable();
        }
        mDetector = detectorImpl;
    }

    /**
     * Returns the submitted task, or null when the frame was skipped; on null no listeners are
     * attached and the points keep their previous values.
     */
    public AsyncOperation DetectFace(byte[] data, int width, int height, int imageFormat, int rotationDegrees) {
        if (mDetector == null || !MlKitAvailability.isAvailable()) {
            return null;
        }
        if (mIsProcessing) {
            return null;
        }
        mIsProcessing = true;
        long currentTimeUs = SystemClock.elapsedRealtime();

        Preconditions.checkNotNull(data);
        // wrap does not copy, so the detector reads the caller's array itself.
        final ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        FrameInput frameInput = new FrameInput(byteBuffer, width, height, imageFormat, rotationDegrees);
        FrameInput.getImageMetadata(rotationDegrees, 2, currentTimeUs, height, width, data.length, imageFormat);

        Task task = ((FaceDetectorImpl)mDetector).d(frameInput);
        task.addOnSuccessListener(TaskExecutors.executor, new OnSuccessListener<List<Face>>() {
                    @Override
                    public void onSuccess(List<Face> faces) {
                        // Task completed successfully
                        if (!faces.isEmpty()) {
                            // Only the first face in the list is used.
                            final Face face = faces.get(0);
                            try {
                                final SparseArray<FaceContour> contours = face.contours;
                                ArrayList<PointF> lContourPoints = contours.get(6).points;
                                ArrayList<PointF> rContourPoints = contours.get(7).points;
                                ArrayList<PointF> noseContourPoints = contours.get(13).points;
                                PointF leye1 = lContourPoints.get(4);
                                PointF leye2 = lContourPoints.get(12);
                                PointF reye1 = rContourPoints.get(4);
                                PointF reye2 = rContourPoints.get(12);
                                // Each eye point is the midpoint of contour points 4 and 12, e.g.
                                // (100,200) and (120,210) give (110,205).
                                leyePoint = new PointF((leye1.x + leye2.x) / 2.0f, (leye1.y + leye2.y) / 2.0f);
                                reyePoint = new PointF((reye1.x + reye2.x) / 2.0f, (reye1.y + reye2.y) / 2.0f);
                                lnosePoint = noseContourPoints.get(0);
                                rnosePoint = noseContourPoints.get(2);
                                mFaceDetected = true;
                            } catch (NullPointerException e) {
                                Log.e("GPUImageSticker", "NPE detected");
                            }
                        } else {
                            mFaceDetected = false;
                            // Points become (0,0) rather than null, so readers that only check for
                            // null still run with origin points.
                            initPoints();
                        }
                        // Reached after either branch and after a caught NullPointerException.
                        mIsProcessing = false;
                    }
                });
        task.addOnFailureListener(TaskExecutors.executor, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // Task failed with an exception
                        Log.e("GPUImageSticker", e.getMessage());
                        // Clearing here lets the next frame submit a new task even after a
                        // failure.
                        mIsProcessing = false;
                    }
                });
        return task;
    }

    public void initPoints() {
        leyePoint = new PointF(0.0f, 0.0f);
        reyePoint = new PointF(0.0f, 0.0f);
        lnosePoint = new PointF(0.0f, 0.0f);
        rnosePoint = new PointF(0.0f, 0.0f);
    }
}
