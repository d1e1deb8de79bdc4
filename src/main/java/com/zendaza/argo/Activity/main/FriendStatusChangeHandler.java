/*
 * Handles the server reply to a friend status change for one friend code. On success it writes the
 * new status into the local friend row, then sends message 11 to UserManageDialogActivity's
 * handler so the row leaves the list. When the new status is NORMAL it also posts a deferred
 * action with code 9 for the friend. On failure the error is logged and handed to FriendCleaner.
 * notifyAddUser tells MainActivity's fragments that a user was added.
 */
package com.zendaza.argo.Activity.main;

import android.content.Context;
import android.os.Message;

import com.zendaza.argo.Activity.MainActivity;
import com.zendaza.argo.Manager.FriendCleaner;
import com.zendaza.argo.Model.FriendItem;
import com.zendaza.argo.Others.CallbackHandler;
import com.zendaza.argo.Others.FragmentMessage;
import com.zendaza.argo.Others.Header;
import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.DBHelper;

import java.util.HashMap;

class FriendStatusChangeHandler extends CallbackHandler {
    final UserManageDialogActivity activity;
    final String friendCode;
    final String statusCode;

    public FriendStatusChangeHandler(UserManageDialogActivity activity, Context context, String callNumber, String status) {
        super(context);
        this.activity = activity;
        friendCode = callNumber;
        statusCode = status;
    }

    // Static entry point used by the posted runnable.
    public static void invokeNotifyAddUser(String userCallNumber) {
        notifyAddUser(userCallNumber);
    }

    private static void notifyAddUser(String userCallNumber) {
        MainActivity mainActivity = MainActivity.getThis();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("userCallNumber", userCallNumber);
        // The map is built either way, but the notice is dropped when MainActivity.getThis()
        // returns null.
        if (mainActivity != null)
            mainActivity.sendMessageToFragment(11, FragmentMessage.ADD_USER, map);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        super.onFailure(statusCode, headers, responseBody, error);
        CustomLog.e("ARGO", "onFailure");
        FriendCleaner.onFriendApiFailure(friendCode, statusCode, responseBody);
    }

    @Override
    public void onSuccess(int statusCode, Header[] response, byte[] oriResponse) {
        try {
            // If no friend row is found and item is null, the exception lands in the catch below,
            // so neither the database nor the list is updated.
            FriendItem item = DBHelper.getInstance().getFriendUser(friendCode);
            item.setFriendStatusCode(this.statusCode);
            DBHelper.getInstance().updateFriendUser(item);
            Message msg = new Message();
            // 11 matches REMOVE_USER in UserManageDialogActivity, whose handler removes the list
            // rows with this call number.
            msg.what = 11;
            msg.obj = friendCode;
            this.activity.mHandler.sendMessage(msg);
            // Only a return to NORMAL posts the follow-up; HIDE, CUTOUT and NONE just remove the
            // row.
            if (this.statusCode.equals("NORMAL")) {
                this.activity.mHandler.post(new DeferredActionRunnable(9, friendCode));
            }
        } catch (Exception e) {
            CustomLog.d("ARGO", "CATCH : " + e.toString());
            e.printStackTrace();
        }
    }
}
