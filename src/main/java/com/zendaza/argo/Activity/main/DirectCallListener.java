/*
 * One object serves as the capture, done and report listener for DirectCallActivity, and each
 * method forwards to a static callback with the stored activity. Only done() reads kind: values 1
 * to 4 pick friend check, camera switch, profile refresh or the host payment timer. A kind of 0,
 * or any value outside 1 to 4, sends the new-call accept.
 */
package com.zendaza.argo.Activity.main;

import android.graphics.Bitmap;

import com.zendaza.argo.Base.BaseActivity;
import com.zendaza.argo.Dialog.ReportDialog;

/**
 * Forwards capture, done and report callbacks to DirectCallActivity; the done
 * callback that runs is chosen by kind.
 */
public final class DirectCallListener implements DirectCallActivity.CaptureData, BaseActivity.DoneListener, ReportDialog.ReportDialogListener {

    public final int kind;
    public final DirectCallActivity activity;

    public DirectCallListener(DirectCallActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void done() {
        switch (kind) {
            case 1:
                DirectCallActivity.invokeOtherUserFriendCheck(activity);
                return;
            case 2:
                DirectCallActivity.invokeCameraSwitch(activity);
                return;
            case 3:
                DirectCallActivity.invokeOtherUserProfileRefresh(activity);
                return;
            case 4:
                DirectCallActivity.invokeHostPaymentTimer(activity);
                return;
            // Kind 0 and every unlisted value land here.
            default:
                DirectCallActivity.invokeNewCallAcceptSend(activity);
        }
    }

    /**
     * Kind is ignored here and in onReport, so any instance can serve as the capture or report
     * listener whatever its done() behaviour.
     */
    @Override
    public void onCapture(Bitmap bitmap) {
        DirectCallActivity.invokeCaptureScreenReport(activity, bitmap);
    }

    @Override
    public void onReport(String category, String detail) {
        DirectCallActivity.invokeReportDialogResult(activity, category, detail);
    }
}
