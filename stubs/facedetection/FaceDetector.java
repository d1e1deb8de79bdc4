// Stand-in for ML Kit's com.google.mlkit.vision.face.FaceDetector (ML Kit face detection is not rebuilt here).
package facedetection;

import java.io.Closeable;

/**
 * Declares no process method, unlike ML Kit's FaceDetector.
 */
public interface FaceDetector extends Closeable {
    @Override
    void close();
}
