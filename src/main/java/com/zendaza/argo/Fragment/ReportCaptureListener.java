package com.zendaza.argo.Fragment;

import android.app.Activity;
import android.graphics.Bitmap;

import com.zendaza.argo.Utils.CustomLog;

import org.webrtc.EglRenderer;

// Takes one frame for a report and opens the report dialog with it on the UI thread,
// provided the capture is still current and the peer has not changed.
class ReportCaptureListener implements EglRenderer.FrameListener {
    final CallFragment callFragment;
    final String callNumber;
    final Activity activity;

    public ReportCaptureListener(CallFragment callFragment, Activity activity, String callNumber) {
        this.callFragment = callFragment;
        this.activity = activity;
        this.callNumber = callNumber;
    }
    public static void notifyReportCapture(ReportCaptureListener self, String callNumber, Bitmap image) {
        self.handleReportCapture(callNumber, image);
    }

    /**
     * Runs on the UI thread; only the listener currently registered in the fragment may act.
     */
    private void handleReportCapture(String callNumber, Bitmap image) {
        // Ignore frames of a capture that was cancelled or replaced.
        if (callFragment.mReportCaptureListener != this) {
            return;
        }

        // Capture is cancelled before any check, so a single frame ends the capture either way.
        callFragment.cancelReportCapture();

        // Drop the capture if the call moved on to another peer meanwhile.
        if (callNumber == null || callNumber.equals(callFragment.currentCallNumber) == false) {
            CustomLog.w("CallFragment", "report capture dropped: peer changed " + callNumber
                    + " → " + callFragment.currentCallNumber);
            return;
        }

        CallPagerFragment currentFrag = (CallPagerFragment) callFragment.getParentFragment();
        if (currentFrag != null) {
            currentFrag.showReportDialog(callNumber, image);
        }
    }

    @Override
    public void onFrame(Bitmap bitmap) {
        // Frames arrive on the render thread; all state checks happen on the UI thread.
        activity.runOnUiThread(()->{
            notifyReportCapture(ReportCaptureListener.this, callNumber, bitmap);
        });
    }
}
