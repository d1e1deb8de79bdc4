/*
 * Handles the reply to the profile-change check in three steps across two threads. onSuccess
 * decodes the body and starts a new thread. runParseProfileChanges then looks up each call number
 * in the DBHelper singleton, flags the stored users for a thumbnail reload and writes them in one
 * batch, and collects the numbers it could not find. runProfileCheckDone runs back on the
 * activity's UI thread, notifies each missing number and sends REFRESH_PROFILE to fragments 11 and
 * 12. The activity is the only state shared between the steps, and each parse builds its own map
 * and list.
 */
package com.zendaza.argo.Activity;

import android.content.Context;

import common.HttpLogger;

import com.zendaza.argo.Model.UserInfo;
import com.zendaza.argo.Others.CallbackHandler;
import com.zendaza.argo.Others.FragmentMessage;
import com.zendaza.argo.Others.Header;
import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.DBHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

/**
 * Response handler for the profile-change check; the body is a JSON array of call numbers.
 */
class ProfileChangesHandler extends CallbackHandler {
    /**
     * Used both as the target of the notifications and as the source of the UI thread for the
     * final step.
     */
    final MainActivity activity;

    public ProfileChangesHandler(MainActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void onFailure(int errorId, Header[] headers, byte[] responseBody, Throwable error) {
        super.onFailure(errorId, headers, responseBody, error);
        // The failure is logged after the superclass has handled it; no notification or fragment
        // refresh follows a failed request.
        HttpLogger.v(errorId, "checkProfileChanges onFailure : ", "ARGO");
    }

    @Override
    public void onSuccess(int status, Header[] headers, byte[] result) {
        // A null body is dropped silently: no thread is started and the fragments are not
        // refreshed.
        if (result != null) {
            // new String(byte[]) decodes with the platform default charset.
            String listJsonString = new String(result);
            CustomLog.d("ARGO", "checkProfileChanges onSuccess : " + listJsonString);
            // Parsing and database writes go to a new thread so the UI thread never waits on them.
            new Thread(() -> runParseProfileChanges(listJsonString)).start();
        }
    }

    // Runs off the UI thread: marks stored users for a thumbnail refresh, the rest go back to the UI thread
    private void runParseProfileChanges(String listJsonString) {
        try {
            JSONArray array = new JSONArray(listJsonString);
            HashMap<String, UserInfo> changedUsers = new HashMap<>();
            ArrayList<String> missingNumbers = new ArrayList<>();
            // Example: the body ["100","200"] with only 100 stored puts 100 into changedUsers and
            // 200 into missingNumbers. A stored number that appears twice overwrites the same map
            // key and is written once, while a missing number that appears twice is added to the
            // list twice and notified twice.
            for (int i = 0; i < array.length(); i++) {
                String userCallNumber = array.getString(i);
                UserInfo user = DBHelper.getInstance().getUser(userCallNumber);
                if (user != null) {
                    // Stored users are flagged for a thumbnail reload only; the full profile image
                    // is not requested.
                    user.setNeedThumbImg(true);
                    user.setNeedProfileImg(false);
                    changedUsers.put(userCallNumber, user);
                } else {
                    missingNumbers.add(userCallNumber);
                }
            }
            // All changed users are written in one batch, and an empty batch is skipped.
            if (!changedUsers.isEmpty()) {
                DBHelper.getInstance().updateUsers(changedUsers);
            }
            // Numbers not in the database are handed back to the UI thread for per-user
            // notification.
            this.activity.runOnUiThread(() -> runProfileCheckDone(missingNumbers));
        } catch (Exception e) {
            // Any parse or database error drops the whole batch, so no refresh messages are sent.
            CustomLog.e(TAG, "checkProfileChanges bg error: " + e);
        }
    }

    /**
     * Runs on the UI thread with a list that the background thread no longer touches once it has
     * been handed over.
     */
    private void runProfileCheckDone(ArrayList<String> missingNumbers) {
        // The activity may have closed while the background work ran; nothing is delivered then.
        if (!this.activity.isFinishing() && !this.activity.isDestroyed()) {
            for (String userCallNumber : missingNumbers) {
                this.activity.notifyProfileCheckDone(userCallNumber);
            }
            // Both fragment refreshes are sent even when missingNumbers is empty, for example when
            // every changed user was already stored.
            this.activity.sendMessageToFragment(11, FragmentMessage.REFRESH_PROFILE, null);
            this.activity.sendMessageToFragment(12, FragmentMessage.REFRESH_PROFILE, null);
        }
    }

    /**
     * Static bridges that let other classes in the package reach the private steps, with the
     * handler passed explicitly.
     */
    static void runParseProfileChanges(ProfileChangesHandler callback, String listJsonString) {
        callback.runParseProfileChanges(listJsonString);
    }

    static void runNotifyProfileCheckDone(ProfileChangesHandler callback, ArrayList<String> missingNumbers) {
        callback.runProfileCheckDone(missingNumbers);
    }
}
