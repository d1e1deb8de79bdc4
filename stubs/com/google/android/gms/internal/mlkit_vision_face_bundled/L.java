// Stand-in for ML Kit's com.google.mlkit.vision.face.FaceDetection (a = getClient(options)).
package com.google.android.gms.internal.mlkit_vision_face_bundled;

import com.google.mlkit.vision.face.internal.FaceDetectorImpl;

import facedetection.DetectorOptions;
import facedetection.FaceDetector;

public final class L {
    private L() {
    }

    public static FaceDetector a(DetectorOptions options) {
        return new FaceDetectorImpl(options);
    }
}
