/*
 * Dispatches by what code: 903 system events, 904 and 908 chats, 907 likes, 1002 and 1003 files,
 * 1004 list refresh, 1005 notice, 1006 reconnect, and 1007 and 1008 friend events. Payloads are
 * HashMaps whose string keys must match what the senders put in, and flags arrive as "true" or
 * "false" strings. Cases 904 and 1007 call lookupUserInfo and continue in a callback that reads
 * the user back from DBHelper; the 904 callback can queue a 1004 on mHandler. Results leave
 * through sendMessageToFragment with an int and a FragmentMessage, through notifications and
 * dialogs, or through the active chattingListener.
 */
package com.zendaza.argo.Activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zendaza.argo.AppResources;
import com.zendaza.argo.Activity.main.DirectCallActivity;
import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Fragment.CallPagerFragment;
import com.zendaza.argo.Manager.DirectCallBridgeManger;
import com.zendaza.argo.Model.UserInfo;
import com.zendaza.argo.Others.FragmentMessage;
import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.DBHelper;
import com.zendaza.argo.Utils.Utils;

import java.util.HashMap;

/**
 * Main-looper handler owned by one MainActivity instance; every message is first checked against
 * the live instance so work never runs on a finishing or replaced activity.
 */
class MainMessageHandler extends Handler {
    final MainActivity activity;

    public MainMessageHandler(MainActivity activity, Looper mainLooper) {
        super(mainLooper);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // A stale instance hands the message to the current one instead of dropping it; only what,
        // arg1 and obj are carried over, so arg2 and other fields are lost.
        if (this.activity.isFinishing() || this.activity.isDestroyed() || MainActivity.getThis() != this.activity) {
            this.activity.forwardToCurrentInstance(msg.what, msg.arg1, msg.obj);
            return;
        }
        super.handleMessage(msg);
        // Both variables are shared by cases 1002 and 1008; in 1008 userCallNumber ends up holding
        // the display name for the toast, not a number.
        String userCallNumber;
        String msgType;
        switch (msg.what) {
            case 903:
                // arg1 carries the system message type as an enum ordinal, so reordering
                // SystemMessageType changes which branch runs.
                if (msg.arg1 == ArgoConstants.SystemMessageType.SYSTEM_TYPE_ACCOUNT_REFRESH.ordinal()) {
                    // Calls checkMyInfoState directly, unlike the throttled call made after XMPP
                    // login.
                    this.activity.checkMyInfoState();
                } else if (msg.arg1 == ArgoConstants.SystemMessageType.SYSTEM_TYPE_TOKEN_REFRESH.ordinal()) {
                    // The remaining-token lookup runs first, and only its callback sends
                    // PREVIEW_UPDATE_TOKEN, with 14 as the first argument and no payload.
                    this.activity.cmd1_1_lookUpRemainToken(() -> this.activity.sendMessageToFragment(14, FragmentMessage.PREVIEW_UPDATE_TOKEN, null), false);
                } else {
                    // Unknown system types fall out here without reaching the break.
                    return;
                }
                break;
            case 904:
                // obj must be the HashMap built by onRecvMessage; its three string entries are
                // read by key.
                HashMap data = (HashMap) msg.obj;
                String userCallNumber2 = (String) data.get("userCallNumber");
                String msgText = (String) data.get("chatMsg");
                // The flag travels as the string "true" or "false"; a missing "isDelay" entry
                // throws a NullPointerException here.
                boolean isDelayed = ((String) data.get("isDelay")).equals("true");
                // Team messages are shown under a fixed placeholder number rather than the
                // sender's own number.
                if (ArgoConstants.isArgoTeam(userCallNumber2)) {
                    // A team message goes straight into the open chat only when that chat is
                    // itself with a team number; otherwise it becomes a notification.
                    if (MainActivity.chattingListener == null || !ArgoConstants.isArgoTeam(MainActivity.chattingListener.getUserCallNumber())) {
                        this.activity.notifyRecvMessage("YYYYYYYY", msgText, 10, isDelayed);
                    } else {
                        MainActivity.chattingListener.recvChatMsg("YYYYYYYY", msgText);
                    }
                } else if (MainActivity.chattingListener != null && MainActivity.chattingListener.getUserCallNumber().equals(userCallNumber2)) {
                    // The open chat gets the text only on an exact call-number match; the next
                    // branch's condition is the negation of this one, so it covers every other
                    // sender.
                    CustomLog.i(MainActivity.CHAT_TAG, "recvChatMsg : " + msgText);
                    MainActivity.chattingListener.recvChatMsg(userCallNumber2, msgText);
                } else if (MainActivity.chattingListener == null || !MainActivity.chattingListener.getUserCallNumber().equals(userCallNumber2)) {
                    // The sentinel -25535 from isInserted marks a number not found in FriendTable;
                    // known friends get a notification directly.
                    if (DBHelper.getInstance().isInserted("FriendTable", userCallNumber2) != DBHelper.NO_DATA) {
                        this.activity.notifyRecvMessage(userCallNumber2, msgText, 10, isDelayed);
                    } else {
                        String savedMessage = msgText;
                        // Unknown senders have their text capped at 500 characters before it is
                        // held for the lookup callback; null passes through unchanged.
                        if (!(savedMessage == null || savedMessage.length() <= 500)) {
                            // A 700-character message keeps its first 500 characters.
                            savedMessage = savedMessage.substring(0, 500);
                        }
                        final String finalUserCallNumber = userCallNumber2;
                        final String finalSavedMessage = savedMessage;
                        final boolean finalIsDelayed = isDelayed;
                        // The callback runs after the user lookup; a null user still triggers the
                        // follow-up refresh or notification below.
                        this.activity.lookupUserInfo(userCallNumber2, ArgoConstants.FriendRequestSubType.RECV, () -> {
                            // The user is read back from DBHelper, so a lookup that stored nothing
                            // shows up here as null.
                            UserInfo ui = DBHelper.getInstance().getUser(finalUserCallNumber);
                            if (ui == null) {
                                MainActivity.access$1000("chat-recv-callback", finalUserCallNumber);
                            }
                            // The page at index 3 is cast to CallPagerFragment, so the adapter
                            // must keep that fragment at that position.
                            CallPagerFragment frag = (CallPagerFragment) this.activity.mSectionsPagerAdapter.getItem(3);
                            // While matching, a known sender's capped text goes to the fragment as
                            // RECEIVE_FRIEND_REQUEST together with the UserInfo.
                            if (ui != null && frag.isMatching()) {
                                HashMap<String, Object> hm = new HashMap();
                                hm.put("userInfo", ui);
                                hm.put("msg", finalSavedMessage);
                                this.activity.sendMessageToFragment(14, FragmentMessage.RECEIVE_FRIEND_REQUEST, hm);
                            }
                            // With a direct-call listener set, DirectCallActivity is started with
                            // the sender's number, the capped text and type 904.
                            if (ui != null && DirectCallBridgeManger.directCallListener != null) {
                                Intent intent = new Intent(this.activity, DirectCallActivity.class);
                                intent.putExtra("userCallNumber", ui.getUserCallNumber());
                                intent.putExtra("msg", finalSavedMessage);
                                intent.putExtra("type", 904);
                                this.activity.startActivity(intent);
                            }
                            // While matching or in a direct call, a 1004 refresh is queued instead
                            // of a notification, so the message is not shown twice.
                            if (frag.isMatching() || DirectCallBridgeManger.directCallListener != null) {
                                Message message = new Message();
                                message.what = 1004;
                                message.obj = finalUserCallNumber;
                                this.activity.mHandler.sendMessage(message);
                            } else {
                                // An unknown sender, while not matching and with no direct call,
                                // ends here with one notification of type 10.
                                this.activity.notifyRecvMessage(finalUserCallNumber, finalSavedMessage, 10, finalIsDelayed);
                            }
                        });
                    }
                }
                break;
            case 907:
                // Carries no payload.
                this.activity.recvLikeIt();
                break;
            case 908:
                HashMap data2 = (HashMap) msg.obj;
                String userCallNumber3 = (String) data2.get("userCallNumber");
                String msgText2 = (String) data2.get("chatMsg");
                boolean isDelayed2 = ((String) data2.get("isDelay")).equals("true");
                // Private chats skip the team, open-chat and friend checks of case 904 and go
                // straight to receivePrivateChat.
                this.activity.receivePrivateChat(userCallNumber3, msgText2, isDelayed2);
                break;
            case 1002:
                // Case 1002 reads its own keys: "userCallNumber", "mimeType", "uuid" and
                // "isDelayed".
                HashMap retMap = (HashMap) msg.obj;
                userCallNumber= (String) retMap.get("userCallNumber");
                msgType = (String) retMap.get("mimeType");
                String msgId = (String) retMap.get("uuid");
                // Reuses the isDelayed variable from case 904; the key here is "isDelayed", not
                // "isDelay".
                isDelayed = ((String) retMap.get("isDelayed")).equals("true");
                if (MainActivity.chattingListener != null && MainActivity.chattingListener.getUserCallNumber().equals(userCallNumber)) {
                    // mimeType arrives as a string and is parsed to an int; a non-numeric value
                    // throws NumberFormatException.
                    MainActivity.chattingListener.recvFile(userCallNumber, msgId, Integer.parseInt(msgType));
                } else if (MainActivity.chattingListener == null || !MainActivity.chattingListener.getUserCallNumber().equals(userCallNumber)) {
                    // For files the notification gets the uuid as its text and the parsed mimeType
                    // as the type argument, where chats pass 10.
                    this.activity.notifyRecvMessage(userCallNumber, msgId, Integer.parseInt(msgType), isDelayed);
                }
                break;
            case 1003:
                HashMap data3 = (HashMap) msg.obj;
                // The whole map goes to fileDownload without being read here.
                this.activity.fileDownload(data3);
                break;
            case 1004: {
                // toString() on a null obj throws before the null check below can run.
                String param = msg.obj.toString();
                if (param != null) {
                    HashMap<String, Object> hm2 = new HashMap();
                    hm2.put("userCallNumber", param);
                    // The number is wrapped under "userCallNumber" and sent as REFRESH with 12 as
                    // the first argument; the 904 lookup callback is one sender of this code.
                    this.activity.sendMessageToFragment(12, FragmentMessage.REFRESH, hm2);
                }
                break;
            }
            case 1005:
                // obj must be non-null; its text is shown as a notice.
                this.activity.showNotice(msg.obj.toString());
                break;
            case 1006:
                // Same ensureXmppConnected as the receiver's network path, with "reconnect" as the
                // reason.
                this.activity.ensureXmppConnected("reconnect");
                break;
            case 1007:
                HashMap data4 = (HashMap) msg.obj;
                String userCallNumber4 = (String) data4.get("userCallNumber");
                // Only the call number is taken from the payload; the request text is built later
                // from the looked-up name.
                this.activity.lookupUserInfo(userCallNumber4, ArgoConstants.FriendRequestSubType.RECV, () -> {
                    // The lookup may complete after this instance was replaced, so the
                    // live-instance check is repeated and the original payload re-sent as 1007.
                    if (this.activity.isFinishing() || this.activity.isDestroyed() || MainActivity.getThis() != this.activity) {
                        this.activity.forwardToCurrentInstance(1007, 0, data4);
                        return;
                    }
                    UserInfo ui = DBHelper.getInstance().getUser(userCallNumber4);
                    if (ui == null) {
                        // An unknown user ends the callback with no fragment message, no dialog
                        // and no ADD_USER.
                        return;
                    }
                    CallPagerFragment frag = (CallPagerFragment) this.activity.mSectionsPagerAdapter.getItem(3);
                    if (frag.isMatching()) {
                        HashMap<String, Object> hm = new HashMap();
                        hm.put("userInfo", ui);
                        // LN_FRIEND_RECV_FRIEND is formatted with the user's name as its only
                        // argument.
                        hm.put("msg", String.format(this.activity.getString(AppResources.string.LN_FRIEND_RECV_FRIEND), new Object[]{ui.getUserName()}));
                        this.activity.sendMessageToFragment(14, FragmentMessage.RECEIVE_FRIEND_REQUEST, hm);
                    }
                    // The dialog appears only when no matching screen and no direct call can show
                    // the request.
                    if (!frag.isMatching() && DirectCallBridgeManger.directCallListener == null) {
                        // The dialog is posted through runOnUiThread, so it opens on the UI thread
                        // whichever thread runs this callback.
                        this.activity.runOnUiThread(() -> this.activity.showFriendRequestDialog(ui));
                    }
                    HashMap<String, Object> hm2 = new HashMap();
                    hm2.put("userCallNumber", userCallNumber4);
                    // ADD_USER with 11 is sent for every known user, whether or not the request
                    // was shown.
                    this.activity.sendMessageToFragment(11, FragmentMessage.ADD_USER, hm2);
                });
                break;
            case 1008:
                HashMap data5 = (HashMap) msg.obj;
                String userCallNumber5 = (String) data5.get("userCallNumber");
                // Acceptance reads only the local database; no lookup is made.
                UserInfo friend = DBHelper.getInstance().getUser(userCallNumber5);
                if (friend != null) {
                    // The toast uses the stored display name when known, otherwise the raw call
                    // number.
                    userCallNumber = friend.getUserName();
                } else {
                    userCallNumber = userCallNumber5;
                }
                Utils.showSimpleToast(this.activity.getApplicationContext(), String.format(this.activity.getString(AppResources.string.LN_FRIEND_RECV_ACCEPT), new Object[]{userCallNumber}));
                HashMap<String, Object> hm2 = new HashMap();
                hm2.put("userCallNumber", userCallNumber5);
                // Remove before add so the entry is rebuilt with the accepted state instead of
                // duplicated.
                this.activity.sendMessageToFragment(11, FragmentMessage.REMOVE_USER, hm2);
                this.activity.sendMessageToFragment(11, FragmentMessage.ADD_USER, hm2);
                break;
            // Codes not listed are ignored.
            default:
        }
    }

    /**
     * Static entry point that opens the friend request dialog for the given user directly, without
     * the matching or direct-call checks of case 1007.
     */
    static void runFriendRequestDialog(MainMessageHandler handler, UserInfo which) {
        handler.activity.showFriendRequestDialog(which);
    }

    /**
     * Static form of the token-refresh callback body in case 903.
     */
    static void runPreviewTokenUpdate(MainMessageHandler handler) {
        handler.activity.sendMessageToFragment(14, FragmentMessage.PREVIEW_UPDATE_TOKEN, null);
    }
}
