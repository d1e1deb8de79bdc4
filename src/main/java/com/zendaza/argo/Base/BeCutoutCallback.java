/*
 * Parses the be-cutout lookup response, a JSON array of objects, into a list of userCallNumber
 * strings, stores it through the activity's helper and records the BE_CUTOUT sync date. onSuccess
 * reports BE_CUTOUT through checkCategoryRequest whether or not that parsing and storing worked.
 * onFailure only posts a retry toast and reports nothing.
 */
package com.zendaza.argo.Base;

import android.content.Context;

import com.zendaza.argo.AppResources;
import com.zendaza.argo.Others.CallbackHandler;
import com.zendaza.argo.Others.Header;
import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.DBHelper;
import com.zendaza.argo.Utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Handles the be-cutout lookup, storing the returned call numbers and marking the category synced.
 */
class BeCutoutCallback extends CallbackHandler {
    final BaseActivity activity;

    public BeCutoutCallback(BaseActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        super.onFailure(statusCode, headers, responseBody, error);
        // The toast goes through mBaseHandler rather than being shown from this callback;
        // BE_CUTOUT is never reported on this path.
        this.activity.mBaseHandler.post(() -> Utils.showSimpleToast(this.activity, AppResources.string.LN_RETRY));
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            CustomLog.d(TAG, "ARLAUNCHDETAIL cmd2_3_beCutoutLookup");
            // Decodes with the platform default charset; a null body throws inside the try and
            // ends in the catch.
            String beCutoutLookup = new String(responseBody);
            ArrayList<String> list = new ArrayList<>();
            JSONArray beCutoutItems = new JSONArray(beCutoutLookup);
            // For [{"userCallNumber":"a"},{"userCallNumber":"b"}] the list becomes [a, b]; an
            // empty array still inserts an empty list and records the sync date, while one element
            // without userCallNumber aborts the whole loop.
            for (int i = 0; i < beCutoutItems.length(); i++) {
                list.add(beCutoutItems.getJSONObject(i).getString("userCallNumber"));
            }
            // The sync date is recorded only if the whole response parsed and the insert
            // succeeded.
            this.activity.helper.insertBeCutout(list);
            this.activity.helper.insertSyncDate(DBHelper.SYNC_CATEGORY.BE_CUTOUT.name());
        } catch (Exception e) {
            CustomLog.d(TAG, "CALL CATCH : " + e.toString());
            e.printStackTrace();
        }
        // The category is reported even after a parse error, so launch sync can go on.
        this.activity.checkCategoryRequest(DBHelper.SYNC_CATEGORY.BE_CUTOUT.name());
    }

    /**
     * Shows the same toast directly on the caller's thread, without posting through mBaseHandler.
     */
    static void showRetryToast(BeCutoutCallback owner) {
        Utils.showSimpleToast(owner.activity, AppResources.string.LN_RETRY);
    }
}
