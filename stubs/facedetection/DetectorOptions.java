// Stand-in for ML Kit's com.google.mlkit.vision.face.FaceDetectorOptions (the value given is the performance mode).
package facedetection;

public final class DetectorOptions {
    public final int performanceMode;

    public DetectorOptions(int performanceMode) {
        this.performanceMode = performanceMode;
    }
}
