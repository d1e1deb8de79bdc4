/*
 * Serves two roles for the recommended video screen. As a report dialog listener it forwards the
 * report target and reason to a confirmation helper. As a done listener it runs a timeline or
 * video step picked by the selector. onReport ignores the selector.
 */
package com.zendaza.argo.Activity.main;

import com.zendaza.argo.Base.BaseActivity;
import com.zendaza.argo.Dialog.ReportDialog;

public final class ReportResultListener implements ReportDialog.ReportDialogListener, BaseActivity.DoneListener {
    public final RecommendVideoActivity activity;
    public final int selector;

    public ReportResultListener(RecommendVideoActivity recommendVideoActivity, int selector) {
        this.selector = selector;
        this.activity = recommendVideoActivity;
    }

    @Override
    public void done() {
        // Only 1 to 5 are listed, so selector 0 and every other value refresh the timeline
        // whenever done is called on such an instance.
        switch (this.selector) {
            case 1:
                RecommendVideoActivity.runSetTimeLineData(this.activity);
                return;
            case 2:
                RecommendVideoActivity.runUpdateMoreHostList(this.activity);
                return;
            case 3:
                RecommendVideoActivity.runMakeTimeLineData(this.activity);
                return;
            case 4:
                RecommendVideoActivity.runRefreshTimeLineAlt(this.activity);
                return;
            case 5:
                RecommendVideoActivity.runVideoInfoLoad(this.activity);
                return;
            default:
                RecommendVideoActivity.runRefreshTimeLine(this.activity);
                return;
        }
    }

    @Override
    public void onReport(String str, String reason) {
        RecommendVideoActivity.runShowReportConfirm(this.activity, str, reason);
    }
}
