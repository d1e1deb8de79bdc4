/*
 * Handles the token and heart cost lookup by turning each array entry's tokenId, heartUseValue and
 * tokenUseValue into one map entry. The map is copied into a TreeMap, saved as JSON under the
 * pref_token_heart_info key and put into DataCash before the TOKEN_HEART_INFO sync date is
 * recorded. A successful HTTP response and a 404 both lead to checkCategoryRequest for that
 * category, while any other failure only posts a retry toast.
 */
package com.zendaza.argo.Base;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.zendaza.argo.AppResources;
import com.zendaza.argo.Others.CallbackHandler;
import com.zendaza.argo.Others.DataCashKeys;
import com.zendaza.argo.Others.Header;
import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.DBHelper;
import com.zendaza.argo.Utils.DataCash;
import com.zendaza.argo.Utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;

/**
 * Handles the token and heart cost lookup, storing a "heart,token" string per token id.
 */
class TokenHeartInfoCallback extends CallbackHandler {
    final BaseActivity activity;

    public TokenHeartInfoCallback(BaseActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        super.onFailure(statusCode, headers, responseBody, error);
        // A 404 skips writing the sync date, so preferences and the cache keep whatever they held
        // before.
        if (statusCode == 404) {
            // A 404 counts as nothing to sync and moves on; other failures only show a retry
            // toast.
            this.activity.checkCategoryRequest(DBHelper.SYNC_CATEGORY.TOKEN_HEART_INFO.name());
        } else {
            this.activity.mBaseHandler.post(() -> Utils.showSimpleToast(this.activity, AppResources.string.LN_RETRY));
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        String tokenHeartJson = new String(responseBody);
        TreeMap<String, String> tokenHeartInfo;
        try {
            CustomLog.d(TAG, "ARLAUNCHDETAIL cmd2_6_tokenHeartInfoLookup : " + tokenHeartJson);
            JSONArray tokenHeartItems = new JSONArray(tokenHeartJson);
            Map<String, String> tokenHeartMap = new HashMap<>();
            for (int i = 0; i < tokenHeartItems.length(); i++) {
                String tokenId = tokenHeartItems.getJSONObject(i).getString("tokenId");
                // getInt throws if a value is missing or cannot be converted to an int, which
                // drops the whole response before anything is stored.
                int heartCost = tokenHeartItems.getJSONObject(i).getInt("heartUseValue");
                int tokenCost = tokenHeartItems.getJSONObject(i).getInt("tokenUseValue");
                // Example: heartUseValue 3 and tokenUseValue 1 give "3,1"; a repeated tokenId
                // keeps the last value.
                tokenHeartMap.put(tokenId, String.format("%d,%d", new Object[]{Integer.valueOf(heartCost), Integer.valueOf(tokenCost)}));
            }
            // A TreeMap keeps the saved JSON and the log output sorted by token id.
            tokenHeartInfo = new TreeMap<>(tokenHeartMap);
            // Logs each entry as key,heart,token; for example, token id A with value "3,1" logs
            // "A,3,1".
            for (String key : tokenHeartInfo.keySet()) {
                Log.d("ARGO", "cmd2_6_tokenHeartInfoLookup - " + key + "," + tokenHeartInfo.get(key));
            }
            Log.d("ARGO", "cmd2_6_tokenHeartInfoLookup heartCost : " + tokenHeartInfo);
            Log.d("ARGO", "cmd2_6_tokenHeartInfoLookup heartCost Gson : " + new Gson().toJson(tokenHeartInfo));
            // Saved as a JSON object of strings, for example {"A":"3,1"}, where each value holds
            // the heart cost then the token cost separated by a comma.
            Utils.putSharedPrefString(this.activity.getString(AppResources.string.pref_token_heart_info), new Gson().toJson(tokenHeartInfo));
            // The same sorted map goes to preferences and the in-memory cache so both agree.
            DataCash.getInstance().put(DataCashKeys.CASH_KEY_TOKEN_HEART_INFO, tokenHeartInfo);
            // An empty array still stores "{}" and records the sync date.
            this.activity.helper.insertSyncDate(DBHelper.SYNC_CATEGORY.TOKEN_HEART_INFO.name());
        } catch (Exception e) {
            CustomLog.e(TAG, "Exception : " + e.toString());
        }
        this.activity.checkCategoryRequest(DBHelper.SYNC_CATEGORY.TOKEN_HEART_INFO.name());
    }

    /**
     * Shows the retry toast immediately instead of going through mBaseHandler.
     */
    static void showRetryToast(TokenHeartInfoCallback owner) {
        Utils.showSimpleToast(owner.activity, AppResources.string.LN_RETRY);
    }
}
