/*
 * Routes a failed face-detection task back to GoogleVisionFace. Kind 0 goes to the largest-face
 * error handler and any other kind to the plain detection handler; both log the exception and fail
 * the stored callback.
 */
package com.zendaza.argo.Utils.GoogleVision;

import tasks.OnFailureListener;

import com.zendaza.argo.Utils.Utils;

/** Failure listener for face detection tasks. */
public final class FaceErrorAdapter implements OnFailureListener {
    public final int kind;
    public final Utils.ActionCallback callback;

    public FaceErrorAdapter(Utils.ActionCallback callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final void onFailure(Exception e) {
        switch (kind) {
            case 0:
                GoogleVisionFace.dispatchLargestFaceError(callback, e);
                break;
            default:
                GoogleVisionFace.dispatchDetectFaceError(callback, e);
                break;
        }
    }
}
