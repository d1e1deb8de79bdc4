/*
 * Handles the sync-date response during launch. On success it copies each category's server
 * timestamp into DBHelper's static fields and compares them with the locally stored dates. It
 * queues each stale or missing category on BaseActivity's mCmd_1 or mCmd_2, starts expiry lookups
 * for absent preference keys, calls the listener, and then reports SYNC_DATE to
 * checkCategoryRequest. A parse error or HTTP failure goes to retryLaunchSync instead, whose retry
 * action reissues cmd1_3_getSyncDate with the same listener.
 */
package com.zendaza.argo.Base;

import static com.zendaza.argo.Utils.DBHelper.*;
import static com.zendaza.argo.Utils.Utils.containSharedPrefKey;
import static com.zendaza.argo.Utils.Utils.getSharedPrefString;
import static com.zendaza.argo.Utils.Utils.putSharedPrefString;

import android.content.Context;

import logging.HttpLogger;

import com.zendaza.argo.Others.CallbackHandler;
import com.zendaza.argo.Others.Header;
import com.zendaza.argo.R;
import com.zendaza.argo.Utils.CustomLog;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Holds the activity whose helper and queues it reads and fills, and the listener to notify once
 * the queues are built.
 */
class DoneFlow extends CallbackHandler {
    final BaseActivity baseActivity;
    final BaseActivity.DoneListener listener;

    public DoneFlow(BaseActivity baseActivity, Context mContext, BaseActivity.DoneListener doneListener) {
        super(mContext);
        this.baseActivity = baseActivity;
        this.listener = doneListener;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        // Decodes with the platform default charset. The body must be a JSON object keyed by
        // SYNC_CATEGORY names.
        String e = new String(responseBody);
        CustomLog.d(TAG, "ARLAUNCHDETAIL cmd1_3_getSyncDate onSuccess : " + e);
        try {
            JSONObject response = new JSONObject(e);
            // Each block copies a value only when its key is present. A category missing from the
            // response keeps whatever the static field already held, possibly a value from an
            // earlier run in this process.
            String syncData = SYNC_CATEGORY.FRIEND.name();
            if (response.has(syncData)) {
                SYNC_FRIEND_DATE = response.getString(syncData);
            }

            syncData = SYNC_CATEGORY.FRIEND_INFO.name();
            if (response.has(syncData)) {
                SYNC_FRIEND_INFO_DATE = response.getString(syncData);
            }

            syncData = SYNC_CATEGORY.BE_CUTOUT.name();
            if (response.has(syncData)) {
                SYNC_BE_CUTOUT_DATE = response.getString(syncData);
            }

            syncData = SYNC_CATEGORY.SERVER.name();
            if (response.has(syncData)) {
                SYNC_SERVER_DATE = response.getString(syncData);
            }

            syncData = SYNC_CATEGORY.COUNTRY_FILTER.name();
            if (response.has(syncData)) {
                SYNC_COUNTRY_FILTER_DATE = response.getString(syncData);
            }

            syncData = SYNC_CATEGORY.COUNTRY_FILTER_CHARGE.name();
            if (response.has(syncData)) {
                SYNC_COUNTRY_FILTER_CHARGE_DATE = response.getString(syncData);
            }

            syncData = SYNC_CATEGORY.TOKEN_INFO.name();
            if (response.has(syncData)) {
                SYNC_TOKEN_INFO = response.getString(syncData);
            }
            syncData = SYNC_CATEGORY.TOKEN_HEART_INFO.name();
            if (response.has(syncData)) {
                SYNC_TOKEN_HEART_INFO = response.getString(syncData);
            }

            syncData = SYNC_CATEGORY.MY_INFO.name();
            if (response.has(syncData)) {
                SYNC_MY_INFO_DATE = response.getString(syncData);
            }

            syncData = SYNC_CATEGORY.PROHIBITED_WORDS.name();
            if (response.has(syncData)) {
                SYNC_PROHIBITED_WORDS_DATE = response.getString(syncData);
            }

            syncData = SYNC_CATEGORY.RECOMMEND_VIDEO_SETTING.name();
            if (response.has(syncData)) {
                SYNC_RECOMMEND_VIDEO_SETTING_DATE = response.getString(syncData);
            }

            // The ITEM_* values are stored but never compared below, so they add nothing to either
            // queue on this path.
            syncData = SYNC_CATEGORY.ITEM_OVERLAY.name();
            if (response.has(syncData)) {
                SYNC_ITEM_OVERLAY_DATE = response.getString(syncData);
            }
            syncData = SYNC_CATEGORY.ITEM_STICKER.name();
            if (response.has(syncData)) {
                SYNC_ITEM_STICKER_DATE = response.getString(syncData);
            }

            syncData = SYNC_CATEGORY.ITEM_TIME_STICKER.name();
            if (response.has(syncData)) {
                SYNC_ITEM_TIME_STICKER_DATE = response.getString(syncData);
            }

            syncData = SYNC_CATEGORY.ITEM_EMOTICON.name();
            if (response.has(syncData)) {
                SYNC_ITEM_EMOTICON_DATE = response.getString(syncData);
            }

            HashMap<String, String> mSyncData = baseActivity.helper.getAllSyncDate();
            // An empty sync table means nothing has been recorded yet, so every tracked category
            // is queued whatever the server sent. TOKEN_INFO and SERVER go to mCmd_1; the rest go
            // to mCmd_2.
            if (mSyncData.size() == 0) {
                baseActivity.mCmd_1.add(SYNC_CATEGORY.TOKEN_INFO.name());
                baseActivity.mCmd_1.add(SYNC_CATEGORY.SERVER.name());
                baseActivity.mCmd_2.add(SYNC_CATEGORY.FRIEND.name());
                baseActivity.mCmd_2.add(SYNC_CATEGORY.FRIEND_INFO.name());
                baseActivity.mCmd_2.add(SYNC_CATEGORY.BE_CUTOUT.name());
                baseActivity.mCmd_2.add(SYNC_CATEGORY.COUNTRY_FILTER.name());
                baseActivity.mCmd_2.add(SYNC_CATEGORY.COUNTRY_FILTER_CHARGE.name());
                baseActivity.mCmd_2.add(SYNC_CATEGORY.TOKEN_HEART_INFO.name());
                baseActivity.mCmd_2.add(SYNC_CATEGORY.PROHIBITED_WORDS.name());
                baseActivity.mCmd_2.add(SYNC_CATEGORY.RECOMMEND_VIDEO_SETTING.name());
            } else {
                String oldDate;

                // A category is queued when its local value is missing or differs in any way. For
                // example, stored 100 and server 101 queues it, while equal strings skip it; a
                // null server field also counts as different.
                oldDate = mSyncData.get(SYNC_CATEGORY.TOKEN_INFO.name());
                if (oldDate == null || !oldDate.equals(SYNC_TOKEN_INFO))
                    baseActivity.mCmd_1.add(SYNC_CATEGORY.TOKEN_INFO.name());

                oldDate = mSyncData.get(SYNC_CATEGORY.SERVER.name());
                if (oldDate == null || !oldDate.equals(SYNC_SERVER_DATE))
                    baseActivity.mCmd_1.add(SYNC_CATEGORY.SERVER.name());

                oldDate = mSyncData.get(SYNC_CATEGORY.FRIEND.name());
                if (oldDate == null || !oldDate.equals(SYNC_FRIEND_DATE))
                    baseActivity.mCmd_2.add(SYNC_CATEGORY.FRIEND.name());

                oldDate = mSyncData.get(SYNC_CATEGORY.FRIEND_INFO.name());
                if (oldDate == null || !oldDate.equals(SYNC_FRIEND_INFO_DATE))
                    baseActivity.mCmd_2.add(SYNC_CATEGORY.FRIEND_INFO.name());

                oldDate = mSyncData.get(SYNC_CATEGORY.BE_CUTOUT.name());
                if (oldDate == null || !oldDate.equals(SYNC_BE_CUTOUT_DATE))
                    baseActivity.mCmd_2.add(SYNC_CATEGORY.BE_CUTOUT.name());

                oldDate = mSyncData.get(SYNC_CATEGORY.COUNTRY_FILTER.name());
                if (oldDate == null || !oldDate.equals(SYNC_COUNTRY_FILTER_DATE))
                    baseActivity.mCmd_2.add(SYNC_CATEGORY.COUNTRY_FILTER.name());

                // Compared only when the server field is non-null. If it is null, this category is
                // never queued here, even when no local value exists.
                if (SYNC_COUNTRY_FILTER_CHARGE_DATE != null) {
                    oldDate = mSyncData.get(SYNC_CATEGORY.COUNTRY_FILTER_CHARGE.name());
                    if (oldDate == null || !oldDate.equals(SYNC_COUNTRY_FILTER_CHARGE_DATE))
                        baseActivity.mCmd_2.add(SYNC_CATEGORY.COUNTRY_FILTER_CHARGE.name());
                }

                oldDate = mSyncData.get(SYNC_CATEGORY.TOKEN_HEART_INFO.name());
                if (oldDate == null || !oldDate.equals(SYNC_TOKEN_HEART_INFO))
                    baseActivity.mCmd_2.add(SYNC_CATEGORY.TOKEN_HEART_INFO.name());

                oldDate = mSyncData.get(SYNC_CATEGORY.PROHIBITED_WORDS.name());
                if (oldDate == null || !oldDate.equals(SYNC_PROHIBITED_WORDS_DATE))
                    baseActivity.mCmd_2.add(SYNC_CATEGORY.PROHIBITED_WORDS.name());

                // Uses the same guard as the charge filter: a null server value leaves this
                // category out of mCmd_2.
                if (SYNC_RECOMMEND_VIDEO_SETTING_DATE != null) {
                    oldDate = mSyncData.get(SYNC_CATEGORY.RECOMMEND_VIDEO_SETTING.name());
                    if (oldDate == null || !oldDate.equals(SYNC_RECOMMEND_VIDEO_SETTING_DATE))
                        baseActivity.mCmd_2.add(SYNC_CATEGORY.RECOMMEND_VIDEO_SETTING.name());
                }
            }

            // The country filter is refetched even when its dates match if the current language
            // code differs from the one saved under FilterInfoLang, for example saved en and
            // current ko. The contains check prevents a duplicate entry.
            if (ArgoConstants.LANGUAGE_CODE != null && !baseActivity.mCmd_2.contains(SYNC_CATEGORY.COUNTRY_FILTER.name())) {
                String country = getSharedPrefString("FilterInfoLang");
                if ((country == null || !country.equals(ArgoConstants.LANGUAGE_CODE))) {
                    baseActivity.mCmd_2.add(SYNC_CATEGORY.COUNTRY_FILTER.name());
                }
            }

            // Token data is queued again whenever its cached preference is absent, even if the
            // dates matched. The contains checks stop the same name from being added twice.
            if (!baseActivity.mCmd_1.contains(SYNC_CATEGORY.TOKEN_INFO.name()) && getSharedPrefString(baseActivity.getString(R.string.pref_token_cost)) == null) {
                baseActivity.mCmd_1.add(SYNC_CATEGORY.TOKEN_INFO.name());
            }
            if (!baseActivity.mCmd_2.contains(SYNC_CATEGORY.TOKEN_HEART_INFO.name()) && getSharedPrefString(baseActivity.getString(R.string.pref_token_heart_info)) == null) {
                baseActivity.mCmd_2.add(SYNC_CATEGORY.TOKEN_HEART_INFO.name());
            }

            if (!containSharedPrefKey(baseActivity.getString(R.string.pref_country_expiry_date))) {
                // Writing an empty string first makes the key present. The lookup therefore starts
                // only while the key is absent, and later launches skip it even if this lookup
                // fails.
                putSharedPrefString(baseActivity.getString(R.string.pref_country_expiry_date), "");
                baseActivity.lookUpRegionExpireDate();
            }

            if (!containSharedPrefKey(baseActivity.getString(R.string.pref_camera_change_expiry_date))) {
                putSharedPrefString(baseActivity.getString(R.string.pref_camera_change_expiry_date), "");
                baseActivity.lookUpCameraChangeExpireDate();
            }
            // done() runs before checkCategoryRequest below, so the listener sees filled queues
            // while SYNC_DATE is not yet reported.
            listener.done();
        } catch (Exception e1) {
            // Catches any exception, from a malformed body, a missing helper date, the lookups or
            // the listener. The return skips checkCategoryRequest, so SYNC_DATE stays unreported
            // until a retry completes.
            CustomLog.d(TAG, "cmd1_3_getSyncDate Error : " + e1.toString());
            e1.printStackTrace();
            BaseActivity activity = baseActivity;
            String categoryName = SYNC_CATEGORY.SYNC_DATE.name();
            final BaseActivity.DoneListener callback = listener;
            activity.retryLaunchSync(categoryName, new Runnable() {
                public void run() {
                    DoneFlow.this.syncDateFailed(callback);
                }
            });
            return;
        }

        baseActivity.checkCategoryRequest(SYNC_CATEGORY.SYNC_DATE.name());
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        super.onFailure(statusCode, headers, responseBody, error);
        HttpLogger.logWithStatus(statusCode, "ARLAUNCHDETAIL cmd1_3_getSyncDate onFailure : ", TAG);
        // Unlike the success path, a failure never reports SYNC_DATE. The retry reissues the
        // request with the same listener.
        baseActivity.retryLaunchSync(SYNC_CATEGORY.SYNC_DATE.name(), new Runnable() {
            @Override
            public void run() {
                syncDateSucceeded(listener);
            }
        });
    }

    /**
     * syncDateSucceeded and syncDateFailed both just reissue cmd1_3_getSyncDate, so the two retry
     * paths behave the same.
     */
    private void syncDateSucceeded(BaseActivity.DoneListener listener) {
        baseActivity.cmd1_3_getSyncDate(listener);
    }

    private void syncDateFailed(BaseActivity.DoneListener listener) {
        baseActivity.cmd1_3_getSyncDate(listener);
    }

    /**
     * Static bridges that run the same reissue for a given owner instance.
     */
    static void invokeFailureLambda(DoneFlow owner, BaseActivity.DoneListener listener) {
        owner.syncDateFailed(listener);
    }

    static void invokeSuccessLambda(DoneFlow owner, BaseActivity.DoneListener listener) {
        owner.syncDateSucceeded(listener);
    }
}
