/*
 * Immutable holder; face may be null, and the final field fixes only the reference, not the Rect's
 * values.
 */
package facegate;

import android.graphics.Rect;

/**
 * Result of the face gate run on a preview frame before the AWS call: the face box in frame
 * pixels, or null to send the whole frame.
 */
public final class FaceGateResult {
    public final Rect face;

    public FaceGateResult(Rect face) {
        this.face = face;
    }
}
