// Stand-in for ML Kit's com.google.mlkit.vision.face.internal.FaceDetectorImpl. The face detection model is not
// available on this host: process (d) fails every image with an exception, which callers treat as "no face".
package com.google.mlkit.vision.face.internal;

import java.util.List;

import facedetection.DetectorOptions;
import facedetection.Face;
import facedetection.FaceDetector;
import tasks.Task;
import visionimage.InputImage;

public class FaceDetectorImpl implements FaceDetector {
    /**
     * Kept but never read, since no detection runs.
     */
    private final DetectorOptions options;
    private volatile boolean closed;

    public FaceDetectorImpl(DetectorOptions options) {
        this.options = options;
    }

    /** process(image) */
    public Task<List<Face>> d(InputImage image) {
        if (closed) {
            return Task.forException(new IllegalStateException("FaceDetector is closed"));
        }
        return Task.forException(new UnsupportedOperationException("ML Kit face detection is not available"));
    }

    @Override
    public void close() {
        closed = true;
    }
}
