/*
 * Each XMPP callback packs its data into an android.os.Message and sends it to activity.mHandler
 * under a what code. The codes are 904 for public chat, 908 private chat, 903 system message, 907
 * like, 1003 file, 1007 friend request and 1008 friend acceptance. Payloads are HashMaps whose
 * keys, such as "userCallNumber", "chatMsg" and "isDelay", must match what MainMessageHandler
 * reads. Direct calls and sanction messages take their own routes. A successful XMPP login resets
 * the quick-reconnect count and then runs the info and sanction checks on the UI thread.
 */
package com.zendaza.argo.Activity;

import android.os.Message;

import common.HttpLogger;

import com.zendaza.argo.Chat.ChatXMPP;
import com.zendaza.argo.Manager.SanctionCenter;
import com.zendaza.argo.Utils.CustomLog;

import java.util.Date;
import java.util.HashMap;

/**
 * XMPP listener that turns network-thread callbacks into messages for the main-thread handler.
 */
class MainChatEvents implements ChatXMPP.ChatListener {
    final MainActivity activity;

    public MainChatEvents(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRecvMessage(String callNumber, String msg, boolean isDelay) {
        // The label reads "[LIVE]" for delayed messages and carries the "[DELAY]" text for live
        // ones.
        CustomLog.v(MainActivity.CHAT_TAG, isDelay ? "[LIVE] " : HttpLogger.p("[DELAY] ", callNumber, " : ", msg));
        CustomLog.i(MainActivity.CHAT_TAG, "onShowChat, callNumber : " + callNumber + " , msg : " + msg);
        // Case 904 reads "userCallNumber", "chatMsg" and "isDelay" back by name, and a missing
        // "isDelay" throws there, so all three must be set.
        HashMap<String, String> map = new HashMap();
        map.put("userCallNumber", callNumber);
        map.put("chatMsg", msg);
        // Booleans are sent as the strings "true" and "false" because the handler compares with
        // equals("true").
        map.put("isDelay", isDelay ? "true" : "false");
        Message message = new Message();
        // Code 904 sends the text to the open chat or to a notification, or first to a user lookup
        // when the sender is not a saved friend.
        message.what = 904;
        message.obj = map;
        this.activity.mHandler.sendMessage(message);
    }

    @Override
    public void onRecvPrivateChat(String callNumber, String msg, boolean isDelay) {
        // Same payload as onRecvMessage; only the what code differs, and case 908 passes it
        // straight to receivePrivateChat without the friend or team checks.
        CustomLog.v(MainActivity.CHAT_TAG, isDelay ? "[LIVE] " : HttpLogger.p("[DELAY] ", callNumber, " : ", msg));
        CustomLog.i(MainActivity.CHAT_TAG, "onShowChat, callNumber : " + callNumber + " , msg : " + msg);
        HashMap<String, String> map = new HashMap();
        map.put("userCallNumber", callNumber);
        map.put("chatMsg", msg);
        map.put("isDelay", isDelay ? "true" : "false");
        Message message = new Message();
        message.what = 908;
        message.obj = map;
        this.activity.mHandler.sendMessage(message);
    }

    @Override
    public void notifyFileRecv(HashMap<String, String> map) {
        // The map is forwarded as received; case 1003 hands the whole map to fileDownload, so its
        // keys are whatever the XMPP layer filled in.
        CustomLog.v(MainActivity.CHAT_TAG, "notifyFileRecv");
        Message message = new Message();
        message.what = 1003;
        message.obj = map;
        this.activity.mHandler.sendMessage(message);
    }

    @Override
    public void onSystemMessage(String title, int type) {
        CustomLog.v(MainActivity.CHAT_TAG, title);
        Message message = new Message();
        message.what = 903;
        message.obj = title;
        // arg1 carries the system type ordinal that case 903 matches against SystemMessageType.
        message.arg1 = type;
        this.activity.mHandler.sendMessage(message);
    }

    @Override
    public void onSanctionMessage(String title, String msg, Date date) {
        // Sanction handling is posted to the UI thread directly, bypassing the handler's
        // live-instance check.
        this.activity.runOnUiThread(() -> SanctionCenter.get().onSanctionMessage(title, msg, date));
    }

    @Override
    public void onRecvLikeIt() {
        // No payload is needed; case 907 only calls recvLikeIt.
        this.activity.mHandler.sendEmptyMessage(907);
    }

    @Override
    public void onDirectCall(String userCallNumber, String roomId, int callType, boolean isDelay, int free, String languageCode) {
        CustomLog.d(MainActivity.CHAT_TAG, "ARDIRECT onDirectCall");
        HashMap<String, String> map = new HashMap();
        map.put("userCallNumber", userCallNumber);
        map.put("roomId", roomId);
        map.put("isDelay", isDelay ? "true" : "false");
        // free is stored as its decimal text, so 1 becomes "1", because the map holds only
        // strings.
        map.put("free", free + "");
        map.put("languageCode", languageCode);
        Message message = new Message();
        message.what = 906;
        message.obj = map;
        // callType travels in arg1, outside the string map.
        message.arg1 = callType;
        // Direct calls go through sendDirectCallMessage rather than mHandler; the handler has no
        // case 906.
        this.activity.sendDirectCallMessage(message);
    }

    @Override
    public void onFriendRequest(String userCallNumber, String msg, boolean isDuplicated) {
        // Duplicate requests and acceptances are dropped here so the user sees each only once.
        if (!isDuplicated) {
            // Only the number is sent; msg is not put in the map, and case 1007 builds its own
            // text from the looked-up name.
            HashMap<String, String> map = new HashMap();
            map.put("userCallNumber", userCallNumber);
            Message message = new Message();
            message.what = 1007;
            message.obj = map;
            this.activity.mHandler.sendMessage(message);
        }
    }

    @Override
    public void onFriendAccepted(String userCallNumber, boolean isDuplicated) {
        if (!isDuplicated) {
            // Case 1008 shows an acceptance toast and rebuilds this friend's entry.
            HashMap<String, String> map = new HashMap();
            map.put("userCallNumber", userCallNumber);
            Message message = new Message();
            message.what = 1008;
            message.obj = map;
            this.activity.mHandler.sendMessage(message);
        }
    }

    @Override
    public void onAuthenticated() {
        // A successful login resets the quick-reconnect counter so later drops start their count
        // again.
        this.activity.xmppQuickReconnectCount.set(0);
        this.activity.runOnUiThread(() -> runAuthenticatedCheck(this));
    }

    /**
     * checkMyInfoStateThrottled runs before SanctionCenter.onXmppAuthenticated; onAuthenticated
     * calls this through runOnUiThread.
     */
    private static void runAuthenticatedCheck(MainChatEvents events) {
        events.activity.checkMyInfoStateThrottled();
        SanctionCenter.get().onXmppAuthenticated();
    }

    /**
     * Static alias for runAuthenticatedCheck, with no thread switch of its own.
     */
    static void runPostedTask(MainChatEvents listener) {
        runAuthenticatedCheck(listener);
    }
}
