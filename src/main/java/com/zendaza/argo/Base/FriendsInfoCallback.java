/*
 * Handles the response to the friends-info check by parsing the JSON array of users into a map
 * keyed by call number and handing that map to FriendsInfoSaveTask for the database write. When
 * the map is empty or parsing fails, this handler reports the FRIEND_INFO category to the activity
 * through checkCategoryRequest itself. Otherwise the background task reports it after saving. A
 * failed request only posts a retry toast on the activity's handler.
 */
package com.zendaza.argo.Base;

import android.content.Context;

import com.zendaza.argo.AppResources;
import com.zendaza.argo.Model.UserInfo;
import com.zendaza.argo.Others.CallbackHandler;
import com.zendaza.argo.Others.Header;
import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.DBHelper;
import com.zendaza.argo.Utils.Utils;

import java.util.HashMap;

import org.json.JSONArray;

/**
 * Handles the friends-info check, gathering returned users by call number for a DB update.
 */
class FriendsInfoCallback extends CallbackHandler {
    final BaseActivity activity;

    public FriendsInfoCallback(BaseActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        super.onFailure(statusCode, headers, responseBody, error);
        // checkCategoryRequest is not called on failure; only the toast is posted.
        this.activity.mBaseHandler.post(() -> Utils.showSimpleToast(this.activity, AppResources.string.LN_RETRY));
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            CustomLog.d(TAG, "ARLAUNCHDETAIL cmd2_2_checkMyFriendsInfo onSuccess : " + statusCode);
            JSONArray jsonArray = new JSONArray(new String(responseBody));
            // Raw map from call number to UserInfo; for example, three array items with two
            // distinct call numbers leave two entries.
            HashMap userInfoMap = new HashMap<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                UserInfo item = Utils.parseJsonData(jsonArray.getJSONObject(i).toString(), UserInfo.class);
                // A duplicate call number keeps the last entry in the response.
                userInfoMap.put(item.getUserCallNumber(), item);
            }
            CustomLog.d(TAG, "ARLAUNCHDETAIL cmd2_2_checkMyFriendsInfo onSuccess updateUserList=" + userInfoMap.size());
            if (!userInfoMap.isEmpty()) {
                // Returning here leaves reporting FRIEND_INFO to the background task, so it is not
                // reported twice.
                new FriendsInfoSaveTask(this, userInfoMap).executeOnExecutor(new Void[0]);
                return;
            }
            // An empty response still counts as a finished sync.
            this.activity.helper.insertSyncDate(DBHelper.SYNC_CATEGORY.FRIEND_INFO.name());
        } catch (Exception e) {
            // A parse error lands here before any sync date is written, and control still falls
            // through to the category check below.
            CustomLog.e(TAG, "Exception : " + e.toString());
        }
        this.activity.checkCategoryRequest(DBHelper.SYNC_CATEGORY.FRIEND_INFO.name());
    }

    /**
     * Shows the retry toast directly on the calling thread instead of going through mBaseHandler
     * as onFailure does.
     */
    static void showRetryToast(FriendsInfoCallback owner) {
        Utils.showSimpleToast(owner.activity, AppResources.string.LN_RETRY);
    }
}
