/*
 * Sent along with a report request, it records the reported number and the time of the report in
 * DataCash when the request succeeds. On failure it posts a retry toast to the UI thread. Both
 * paths clear activity.isReporting, so another report can be started afterwards. The static invoke
 * method exposes the private toast step to the package.
 */
package com.zendaza.argo.Activity.main;

import android.content.Context;

import com.zendaza.argo.AppResources;
import com.zendaza.argo.Others.CallbackHandler;
import com.zendaza.argo.Others.DataCashKeys;
import com.zendaza.argo.Others.Header;
import com.zendaza.argo.Utils.DataCash;
import com.zendaza.argo.Utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Callback for the report request; remembers which call number was reported and when, and clears
 * the activity's reporting flag either way.
 */
class DirectCallReportCallback extends CallbackHandler implements DirectCallActivity.RetryCallback {
    final DirectCallActivity activity;
    /**
     * The call number that was reported; it is the key written into the cached report map.
     */
    final String reportCallNumber;

    public DirectCallReportCallback(DirectCallActivity directCallActivity, Context context, String str) {
        super(context);
        this.activity = directCallActivity;
        this.reportCallNumber = str;
    }

    public static void invokeShowRetryToastOnUi(DirectCallReportCallback callback) {
        callback.showRetryToastOnUi();
    }

    private void showRetryToastOnUi() {
        Utils.showSimpleToast(this.activity, AppResources.string.LN_RETRY);
    }

    @Override
    public void onFailure(int i, Header[] headerArr, byte[] bArr, Throwable th) {
        super.onFailure(i, headerArr, bArr, th);
        // The toast must be shown on the UI thread, so it is posted through the activity rather
        // than shown from the callback.
        this.activity.runOnUiThread(new DeferredActionRunnable(3, this));
        // Cleared on the callback thread right after posting, so the flag may already be false
        // before the toast appears.
        this.activity.isReporting = false;
    }

    @Override
    public void onSuccess(int i, Header[] headerArr, byte[] bArr) {
        Date date = new Date();
        // Uses the default locale and time zone, with a new formatter on each call, and gives a
        // 19-character "yyyy-MM-dd HH:mm:ss" string.
        String format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
        // Assumes the report map is already cached; a missing entry would make the put below fail
        // with a NullPointerException.
        HashMap hashMap = (HashMap) DataCash.getInstance().get(DataCashKeys.CASH_KEY_REPORT_USER_LIST);
        // A repeat report of the same number overwrites its timestamp, so the map keeps one entry
        // per number.
        hashMap.put(this.reportCallNumber, format);
        // The same map object is stored back under the same key after it has been changed.
        DataCash.getInstance().put(DataCashKeys.CASH_KEY_REPORT_USER_LIST, hashMap);
        this.activity.isReporting = false;
    }
}
