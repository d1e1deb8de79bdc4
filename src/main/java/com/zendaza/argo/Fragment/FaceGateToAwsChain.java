/*
 * Bridges a face gate check to the AWS request for one captured frame. On success a
 * TripleArgRunnable started on a new thread carries the stored frame and the gate result, and the
 * AWS step hands the frame and result.face to the fragment's callAwsWithFrame. On failure an
 * ActionRunnable is posted to the fragment's handler. The static dispatch methods give outside
 * code a way into the two private handlers.
 */
package com.zendaza.argo.Fragment;

import android.graphics.Bitmap;

import com.zendaza.argo.Utils.Utils;

import facegate.FaceGateResult;

/**
 * Chains the face gate result into the AWS call for the same captured frame, which is kept from
 * construction.
 */
class FaceGateToAwsChain implements Utils.ActionCallback<FaceGateResult> {

    /**
     * Set once in the constructor and always the frame that onSuccess sends, so one chain instance
     * serves exactly one capture.
     */
    final Bitmap frame;
    final PreviewFragment fragment;

    public FaceGateToAwsChain(PreviewFragment fragment, Bitmap frame) {
        this.fragment = fragment;
        this.frame = frame;
    }

    /**
     * Uses the frame argument rather than the stored field, so the bitmap that reaches
     * callAwsWithFrame is whatever the caller passes.
     */
    public static void dispatchAwsFrame(FaceGateToAwsChain callback, Bitmap frame, FaceGateResult result) {
        callback.onAwsFrameSuccess(frame, result);
    }

    public static void dispatchFaceMiss(FaceGateToAwsChain callback) {
        callback.onFaceMissFailure();
    }

    /**
     * A face miss schedules another attempt rather than ending the detection loop.
     */
    private void onFaceMissFailure() {
        this.fragment.scheduleRetry("face miss (aws gate)");
    }

    private void onAwsFrameSuccess(Bitmap frame, FaceGateResult result) {
        // Only result.face goes on to the AWS call; the rest of the gate result stops here.
        this.fragment.callAwsWithFrame(frame, result.face);
    }

    @Override
    public void onFailure(Error error) {
        // Failure arrives off the UI thread, so the retry is posted to the fragment's handler.
        this.fragment.mHandler.post(new ActionRunnable(5, this));
    }

    @Override
    public void onSuccess(FaceGateResult result) {
        Bitmap frame = this.frame;
        // Action 1 of the runnable carries the frame and the gate result into the AWS call.
        TripleArgRunnable task = new TripleArgRunnable(this, frame, result, 1);
        // The AWS request runs off the main thread
        new Thread(task).start();
    }
}
