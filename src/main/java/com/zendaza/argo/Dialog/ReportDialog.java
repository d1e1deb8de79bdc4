/*
 * Report dialog for another user. The constructor builds the view at once, showing a progress
 * indicator with the reason options hidden. A later call to ready() reveals the options that fit
 * the report type, plus a blurred background image for matching reports when one was supplied
 * through setReportBitmap beforehand. Tapping an option sends one report through the listener,
 * with the reason chosen by the report type, then dismisses the dialog; the cancel button cancels
 * it.
 */
package com.zendaza.argo.Dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendaza.argo.AppResources;
import com.zendaza.argo.Base.BaseDialog;
import com.zendaza.argo.Utils.Utils;

public class ReportDialog extends BaseDialog {
    public static final String CATEGORY_USER = "USER";
    public static final String CATEGORY_DEVICE = "DEVICE";
    public static final String CATEGORY_EMULATOR = "EMULATOR";
    public static final String CATEGORY_ETC = "ETC";
    public static final String REPORT_IMPROPER_PHOTO = "IMPROPER_PHOTO";
    public static final String REPORT_VERBAL_ABUSE = "VERBAL_ABUSE";
    public static final String REPORT_IMPROPER_VIDEO = "IMPROPER_VIDEO";
    public static final String REPORT_FAKE_GENDER = "FAKE_GENDER";

    private ReportDialogListener listener;
    private ReportType reportType;
    private String reportCallNumber;
    private Bitmap reportBitmap;
    /**
     * Set on the first report so repeated taps cannot send a second one.
     */
    private boolean reported;
    /**
     * Read by initComponent to choose between the option menu and the progress view; ready() sets
     * it.
     */
    private boolean isReady;

    public interface ReportDialogListener {
        void onReport(String callNumber, String reason);
    }

    public ReportDialog(Context context, String callNumber, ReportType reportType,
                        ReportDialogListener listener) {
        super(context);
        this.listener = listener;
        this.reportType = reportType;
        this.reportCallNumber = callNumber;
        this.isReady = false;
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        // create() runs onCreate right away, so the layout and its views exist as soon as the
        // constructor returns and ready() can be called.
        create();
    }

    private void initComponent() {
        // All optional rows start hidden; ready() turns on the ones that fit the report type.
        findViewById(AppResources.id.report_background).setVisibility(View.GONE);
        findViewById(AppResources.id.report_reason_profile).setVisibility(View.GONE);
        findViewById(AppResources.id.report_reason_video).setVisibility(View.GONE);
        findViewById(AppResources.id.report_reason_fake_gender).setVisibility(View.GONE);

        findViewById(AppResources.id.report_reason_profile).setOnClickListener(v -> reportImproperPhoto(v));
        findViewById(AppResources.id.report_reason_chat).setOnClickListener(v -> reportVerbalAbuse(v));
        findViewById(AppResources.id.report_reason_video).setOnClickListener(v -> reportImproperVideo(v));
        findViewById(AppResources.id.report_reason_fake_gender).setOnClickListener(v -> reportFakeGender(v));
        findViewById(AppResources.id.dialog_report_cancel).setOnClickListener(v -> cancelFromButton(v));

        // History reports use their own title string.
        if(reportType.equals(ReportType.history)) {
            ((TextView) findViewById(AppResources.id.report_title)).setText(getContext().getString(
                    AppResources.string.LN_MATCH_REPORT));
            findViewById(AppResources.id.report_reason_video).setVisibility(View.GONE);
        }

        // Shows either the option menu or the progress indicator, never both.
        if(isReady) {
            findViewById(AppResources.id.report_menu_container).setVisibility(View.VISIBLE);
            findViewById(AppResources.id.report_progress).setVisibility(View.GONE);
        } else {
            findViewById(AppResources.id.report_menu_container).setVisibility(View.GONE);
            findViewById(AppResources.id.report_progress).setVisibility(View.VISIBLE);
        }
    }

    private void reportImproperPhoto(View v) {
        report(REPORT_IMPROPER_PHOTO);
    }

    private void reportVerbalAbuse(View v) {
        report(REPORT_VERBAL_ABUSE);
    }

    private void reportImproperVideo(View v) {
        report(REPORT_IMPROPER_VIDEO);
    }

    private void reportFakeGender(View v) {
        report(REPORT_FAKE_GENDER);
    }

    private void cancelFromButton(View v) {
        cancel();
    }

    private void report(String reportReason) {
        // Only the first call acts; later taps return before reaching the listener or dismiss().
        if(reported)
            return;

        reported = true;

        if(listener != null) {
            String reason;

            // The reported reason is narrowed down by the kind of screen the report came from
            switch (reportType) {
                // History reports, and any type not listed, send the improper photo reason
                // whatever option was tapped.
                default:
                case history:
                    reason = REPORT_IMPROPER_PHOTO;
                    break;

                case matching:
                    // Example: in a matching report the chat option sends the improper video
                    // reason; only the fake gender option keeps its own reason.
                    reason = REPORT_FAKE_GENDER.equals(reportReason) ?
                            REPORT_FAKE_GENDER : REPORT_IMPROPER_VIDEO;
                    break;

                case recommendVideo:
                    reason = REPORT_IMPROPER_VIDEO;
                    break;
            }

            listener.onReport(reportCallNumber, reason);
        }

        // Dismisses even when no listener is set, so the dialog closes after the first tap on any
        // option.
        dismiss();
    }

    public String getReportCallNumber() {
        return reportCallNumber;
    }

    // Static entry points used by ReportClickListener.
    public static void onImproperPhotoClick(ReportDialog dialog, View v) {
        dialog.reportImproperPhoto(v);
    }

    public static void onVerbalAbuseClick(ReportDialog dialog, View v) {
        dialog.reportVerbalAbuse(v);
    }

    public static void onImproperVideoClick(ReportDialog dialog, View v) {
        dialog.reportImproperVideo(v);
    }

    public static void onFakeGenderClick(ReportDialog dialog, View v) {
        dialog.reportFakeGender(v);
    }

    public static void onCancelClick(ReportDialog dialog, View v) {
        dialog.cancelFromButton(v);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(AppResources.layout.dialog_report);
        // Transparent, full-screen window, so only what the layout itself draws is visible.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        initComponent();
    }

    public void ready() {
        this.isReady = true;

        // Reveals options by type: history gets the photo option, matching gets video and fake
        // gender, recommended video gets video only.
        switch (reportType) {
            case history:
                findViewById(AppResources.id.report_reason_profile).setVisibility(View.VISIBLE);
                break;

            case matching:
                // A bitmap is only present if setReportBitmap was called before ready(); without
                // one the background stays hidden.
                if(reportBitmap == null)
                    findViewById(AppResources.id.report_background).setVisibility(View.GONE);
                else {
                    // With a background image the window turns black behind the blurred picture.
                    getWindow().setBackgroundDrawableResource(android.R.color.black);

                    findViewById(AppResources.id.report_background).setVisibility(View.VISIBLE);

                    ((ImageView) findViewById(AppResources.id.report_background_image)).setImageBitmap(reportBitmap);

                    // Clips the image to its view outline, so a rounded background shape also
                    // rounds the picture.
                    findViewById(AppResources.id.report_background_image).setClipToOutline(true);
                }

                findViewById(AppResources.id.report_reason_video).setVisibility(View.VISIBLE);
                findViewById(AppResources.id.report_reason_fake_gender).setVisibility(View.VISIBLE);
                break;

            case recommendVideo:
                findViewById(AppResources.id.report_reason_video).setVisibility(View.VISIBLE);
                break;
        }

        // Swaps the progress view for the option menu, matching the isReady branch in
        // initComponent.
        findViewById(AppResources.id.report_menu_container).setVisibility(View.VISIBLE);
        findViewById(AppResources.id.report_progress).setVisibility(View.GONE);
    }

    public enum ReportType {
        matching, history, recommendVideo
    }

    public void setReportBitmap(Bitmap bitmap) {
        // A null bitmap leaves any earlier blurred bitmap in place.
        if(bitmap == null)
            return;

        // Only the blurred copy is kept; ready() shows it for matching reports.
        reportBitmap = Utils.getBlurBitmap(getContext(), bitmap);
    }
}
