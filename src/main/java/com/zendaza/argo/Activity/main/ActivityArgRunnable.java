/*
 * Turns a deferred call into one of several activity helpers into a Runnable, so it can be posted
 * to a handler or an executor. The selector picked at construction decides which static helper run
 * invokes and how the three stored objects are cast. Each selector has to be paired with objects
 * of the matching types, because the casts only happen when run executes, and a mismatch throws
 * ClassCastException on that thread.
 */
package com.zendaza.argo.Activity.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ActivityArgRunnable implements Runnable {
    public final int selector;
    public final Object target;
    public final Object argument;
    public final Object extra;

    /**
     * The selector is the last parameter here, after the three objects, and it cannot change once
     * set.
     */
    public ActivityArgRunnable(Object target, Object argument, Object extra, int selector) {
        this.selector = selector;
        this.target = target;
        this.argument = argument;
        this.extra = extra;
    }

    @Override
    public final void run() {
        switch (this.selector) {
            case 0:
                // extra must be a facedetection.Face.
                AgeVerificationActivity.FaceCheckCallback.handleFaceCheckResult((AgeVerificationActivity.FaceCheckCallback) this.target, (Bitmap) this.argument, (facedetection.Face) this.extra);
                return;
            case 1:
                ChatMessageEditActivity.invokeTranslateTimeout((ChatMessageEditActivity) this.target, (AtomicBoolean) this.argument, (ChatMessageEditActivity.OnEnglishReady) this.extra);
                return;
            case 2:
                AgeVerificationActivity.handleFaceDetected((AgeVerificationActivity) this.target, (Bitmap) this.argument, (Rect) this.extra);
                return;
            case 3:
                ChatDialogActivity.forwardPrepareImage((ChatDialogActivity) this.target, (Context) this.argument, (Uri) this.extra);
                return;
            // Selector 4 and every value outside 0 to 3 reach this branch, which needs a
            // UserManageDialogActivity, a String and a byte array.
            default:
                UserManageDialogActivity.invokeUpdateProfile((UserManageDialogActivity) this.target, (String) this.argument, (byte[]) this.extra);
                return;
        }
    }
}
