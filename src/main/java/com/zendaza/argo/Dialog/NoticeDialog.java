/*
 * Shows HTML notice content in a fixed-size, non-cancelable dialog with a checkable option and a
 * close button. setHtmlData must run before the dialog is shown, because onCreate loads htmlData
 * into the WebView. Any dismiss with the option checked stores the next day's date under the
 * pref_ignore_notice_date preference key. The static methods let outside listener classes reach
 * the private handlers.
 */
package com.zendaza.argo.Dialog;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;

import com.zendaza.argo.Base.BaseDialog;
import com.zendaza.argo.R;
import com.zendaza.argo.Utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class NoticeDialog extends BaseDialog {
    private final String TAG = "NoticeDialog";

    private CheckedTextView checkedTextView;
    private String htmlData;

    public NoticeDialog(@NonNull Context context) {
        super(context);
        setContentView(R.layout.dialog_notice);

        Resources r = getContext().getResources();
        DisplayMetrics d = r.getDisplayMetrics();
        // Width is the screen width minus getPx(20), and height is 70% of the screen height,
        // truncated; e.g. a 2400-pixel-tall screen gives 1680.
        int width_px = d.widthPixels - this.getPx(20);
        int height_px = (int)(d.heightPixels * 0.7);
        getWindow().setLayout(width_px, height_px);

        // Back and outside touches cannot close the dialog, so it closes only through dismiss,
        // normally from the close button.
        setCancelable(false);
    }

    private void initComponent() {
        checkedTextView = findViewById(R.id.notice_visible_option);
        checkedTextView.setOnClickListener(this::toggleVisibleOption);
        WebView webview = findViewById(R.id.notice_view);
        String userAgentString = webview.getSettings().getUserAgentString();
        // Appends " ARGO_ANDROID" to the default user agent, so requests from this WebView carry
        // that suffix.
        webview.getSettings().setUserAgentString(userAgentString + " ARGO_ANDROID");
        // Loads the string with empty base and history URLs, as UTF-8 text/html.
        webview.loadDataWithBaseURL("", htmlData, "text/html", "utf-8", "");

        findViewById(R.id.notice_close).setOnClickListener(this::closeClicked);
    }

    private void toggleVisibleOption(View v) {
        checkedTextView.setChecked(!checkedTextView.isChecked());
    }

    private void closeClicked(View v) {
        dismiss();
    }

    /**
     * Every dismiss path saves, not only the close button; it needs onCreate to have run, since it
     * reads checkedTextView. The stored value is one calendar day after today in yyyy-MM-dd form,
     * formatted with the default locale.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (checkedTextView.isChecked()) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, 1);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String dateExpires = simpleDateFormat.format(calendar.getTime());
            String key = getContext().getString(R.string.pref_ignore_notice_date);

            Utils.putSharedPrefString(key, dateExpires);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initComponent();
    }

    public void setHtmlData(String data) {
        this.htmlData = data;
    }

    /**
     * Entry points for listener classes outside the dialog; they forward to the private handlers.
     */
    static void onVisibleOptionClick(NoticeDialog dialog, View v) {
        dialog.toggleVisibleOption(v);
    }

    static void onCloseClick(NoticeDialog dialog, View v) {
        dialog.closeClicked(v);
    }
}
