/*
 * Receives the friend list lookup response and hands its body, decoded as text, to a
 * FriendListParseTask along with the activity, the local keys captured before sync and the
 * inCategory2 flag. That task does all parsing and storage and reports the FRIEND category
 * afterwards. This callback itself only logs on success; on failure it logs the status and posts a
 * retry toast.
 */
package com.zendaza.argo.Base;

import android.content.Context;

import logging.HttpLogger;

import com.zendaza.argo.AppResources;
import com.zendaza.argo.Others.CallbackHandler;
import com.zendaza.argo.Others.Header;
import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.Utils;

import java.util.Set;

/**
 * Handles the friend list lookup, carrying the pre-sync local keys and the category-2 flag to the
 * parsing task.
 */
class FriendListCallback extends CallbackHandler {
    final BaseActivity activity;
    final boolean inCategory2;
    /**
     * Call numbers known locally before the sync, or null to skip stale-friend detection in the
     * parse task.
     */
    final Set localKeysBefore;

    public FriendListCallback(BaseActivity activity, Context context, Set localKeysBefore, boolean inCategory2) {
        super(context);
        this.activity = activity;
        this.localKeysBefore = localKeysBefore;
        this.inCategory2 = inCategory2;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
        super.onFailure(statusCode, headers, responseBody, throwable);
        // Failure only logs and shows a retry toast; the FRIEND category is not reported here.
        HttpLogger.v(statusCode, "ARLAUNCHDETAIL CALL : cmd2_1_userFriendListLookup onFailure : ", TAG);
        this.activity.mBaseHandler.post(() -> Utils.showSimpleToast(this.activity, AppResources.string.LN_RETRY));
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        // The decoded body is both logged in full and passed on as the task's input.
        String responseLog = new String(responseBody);
        CustomLog.d(TAG, "ARLAUNCHDETAIL cmd2_1_userFriendListLookup onSuccess : " + responseLog);
        // Parsing and DB writes go to a background task to keep them off the callback thread.
        new FriendListParseTask(this, responseLog).executeOnExecutor(new Void[0]);
    }

    static void showRetryToast(FriendListCallback owner) {
        Utils.showSimpleToast(owner.activity, AppResources.string.LN_RETRY);
    }
}
