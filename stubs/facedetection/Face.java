// Stand-in for ML Kit's com.google.mlkit.vision.face.Face: a detected face and its bounding box.
package facedetection;

import android.graphics.Rect;

public class Face {
    public final Rect boundingBox;

    public Face(Rect boundingBox) {
        this.boundingBox = boundingBox;
    }
}
