/*
 * Handles the region filter lookup by turning each array entry into a RegionItem and saving the
 * list as JSON under "FilterInfo", with the current language code under "FilterInfoLang". It then
 * tells the main activity's preview fragment to update and records the COUNTRY_FILTER sync date.
 * checkCategoryRequest for COUNTRY_FILTER follows every successful HTTP response. Failures are
 * logged through HttpLogger and only post a retry toast.
 */
package com.zendaza.argo.Base;

import android.content.Context;

import logging.HttpLogger;

import com.google.gson.Gson;
import com.zendaza.argo.AppResources;
import com.zendaza.argo.Activity.MainActivity;
import com.zendaza.argo.Model.RegionItem;
import com.zendaza.argo.Others.CallbackHandler;
import com.zendaza.argo.Others.FragmentMessage;
import com.zendaza.argo.Others.Header;
import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.DBHelper;
import com.zendaza.argo.Utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles the region filter lookup, saving the filters and their language to preferences.
 */
class RegionFilterCallback extends CallbackHandler {
    final BaseActivity activity;

    public RegionFilterCallback(BaseActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
        super.onFailure(statusCode, headers, responseBody, throwable);
        HttpLogger.v(statusCode, "ARLAUNCHDETAIL cmd2_5_regionFilterLookup onFailure : ", TAG);
        this.activity.mBaseHandler.post(() -> Utils.showSimpleToast(this.activity, AppResources.string.LN_RETRY));
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        String responseLog = new String(responseBody);
        CustomLog.d(TAG, "ARLAUNCHDETAIL cmd2_5_regionFilterLookup onSuccess : " + responseLog);
        try {
            // Items are collected first and saved in one write, so a bad entry part way through
            // leaves the previous FilterInfo untouched.
            ArrayList<RegionItem> regionItems = new ArrayList<>();
            JSONArray filters = new JSONArray(responseLog);
            for (int i = 0; i < filters.length(); i++) {
                JSONObject filter = filters.getJSONObject(i);
                RegionItem filterItem = new RegionItem();
                // Each entry needs a region object with id and name plus a filterId, or the whole
                // response is dropped.
                filterItem.setRegionId(filter.getJSONObject("region").getString("regionId"));
                filterItem.setRegionName(filter.getJSONObject("region").getString("regionName"));
                filterItem.setFilterId(filter.getString("filterId"));
                regionItems.add(filterItem);
            }
            // An empty array still writes "[]" and records the sync date.
            String filterInfoKey = "FilterInfo";
            Utils.putSharedPrefString(filterInfoKey, new Gson().toJson(regionItems));
            String langCode = ArgoConstants.LANGUAGE_CODE;
            // With a null LANGUAGE_CODE, the old FilterInfoLang value is kept while FilterInfo is
            // replaced.
            if (langCode != null) {
                // The language is stored with the filters so a later language change can be seen
                // as stale.
                Utils.putSharedPrefString("FilterInfoLang", langCode);
            }
            if (MainActivity.getThis() != null) {
                // The preview fragment is told to refresh only when the main activity exists.
                MainActivity.getThis().sendMessageToFragment(14, FragmentMessage.PREVIEW_UPDATE_REGION, null);
            }
            // Recorded only after preferences are written and the fragment is notified; any
            // earlier exception skips it.
            this.activity.helper.insertSyncDate(DBHelper.SYNC_CATEGORY.COUNTRY_FILTER.name());
        } catch (Exception e) {
            CustomLog.d(TAG, "CALL CATCH : " + e.toString());
            e.printStackTrace();
        }
        // Always reported, whether parsing worked or not.
        this.activity.checkCategoryRequest(DBHelper.SYNC_CATEGORY.COUNTRY_FILTER.name());
    }

    /**
     * Shows the retry toast right away instead of going through mBaseHandler.
     */
    static void showRetryToast(RegionFilterCallback owner) {
        Utils.showSimpleToast(owner.activity, AppResources.string.LN_RETRY);
    }
}
