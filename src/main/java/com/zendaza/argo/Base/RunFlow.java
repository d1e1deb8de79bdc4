/*
 * Handles the token-info response during launch sync. It parses a JSON array of entries into two
 * maps keyed by tokenId, one holding use costs and one holding expiry days. Each map is stored as
 * JSON in shared preferences and in the in-memory DataCash, and a fresh TOKEN_INFO sync date is
 * recorded. Whether or not parsing succeeds, TOKEN_INFO is then reported to checkCategoryRequest;
 * only an HTTP failure schedules a retry through retryLaunchSync.
 */
package com.zendaza.argo.Base;

import android.content.Context;

import com.google.gson.Gson;
import com.zendaza.argo.Others.CallbackHandler;
import com.zendaza.argo.Others.DataCashKeys;
import com.zendaza.argo.Others.Header;
import com.zendaza.argo.R;
import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.DBHelper;
import com.zendaza.argo.Utils.DataCash;
import com.zendaza.argo.Utils.Utils;

import java.util.HashMap;

import org.json.JSONArray;

class RunFlow extends CallbackHandler {
    final BaseActivity baseActivity;

    public RunFlow(BaseActivity baseActivity, Context mContext) {
        super(mContext);
        this.baseActivity = baseActivity;
    }

    private void runTokenLookup() {
        baseActivity.cmd1_4_tokenInfoLookup();
    }

    private void retryTokenInfoSync() {
        baseActivity.retryLaunchSync(DBHelper.SYNC_CATEGORY.TOKEN_INFO.name(), new Runnable() {
            @Override
            public void run() {
                runTokenLookup();
            }
        });
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        String e = new String(responseBody);
        try {
            CustomLog.d(TAG, "ARLAUNCHDETAIL cmd1_4_tokenInfoLookup : " + e);

            JSONArray response = new JSONArray(e);
            HashMap<String, Integer> tokenCost = new HashMap<>();
            HashMap<String, Integer> mExpDayMap = new HashMap<>();
            final int size = response.length();
            // Each entry needs tokenId and tokenUseValue, or getString or getInt throws and the
            // whole response is dropped; expiryDay defaults to 0. For example, tokenId T1 with
            // tokenUseValue 5 and no expiryDay gives cost T1→5 and expiry T1→0. A repeated tokenId
            // keeps the later entry.
            for (int i = 0; i < size; i++) {
                String id = response.getJSONObject(i).getString("tokenId");
                tokenCost.put(id, response.getJSONObject(i).getInt("tokenUseValue"));
                mExpDayMap.put(id, response.getJSONObject(i).optInt("expiryDay", 0));
            }
            Utils.putSharedPrefString(baseActivity.getString(R.string.pref_token_cost), new Gson().toJson(tokenCost));
            DataCash.getInstance().put(DataCashKeys.CASH_KEY_TOKEN_COST, tokenCost);
            Utils.putSharedPrefString(baseActivity.getString(R.string.pref_token_expiry_day), new Gson().toJson(mExpDayMap));
            DataCash.getInstance().put(DataCashKeys.CASH_KEY_TOKEN_EXPIRY_DAY, mExpDayMap);
            // The date is written only after both maps are saved. A parse error leaves the old
            // date, so the category still compares as stale next time.
            baseActivity.helper.insertSyncDate(DBHelper.SYNC_CATEGORY.TOKEN_INFO.name());
        } catch (Exception ex) {
            CustomLog.e(TAG, "Exception : " + ex.toString());
        }
        // Runs even after an exception, so a malformed body completes the category without a
        // retry.
        baseActivity.checkCategoryRequest(DBHelper.SYNC_CATEGORY.TOKEN_INFO.name());
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        super.onFailure(statusCode, headers, responseBody, error);
        // Posting through mBaseHandler makes the retry setup run on that handler's thread rather
        // than in the network callback.
        baseActivity.mBaseHandler.post(new Runnable() {
            @Override
            public void run() {
                retryTokenInfoSync();
            }
        });
    }

    static void invokeTokenLookupLambda(RunFlow owner) {
        owner.runTokenLookup();
    }

    static void invokeRetryLambda(RunFlow owner) {
        owner.retryTokenInfoSync();
    }
}
