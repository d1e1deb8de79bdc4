/*
 * Handles the response of a like request for one UserInfo. On success it bumps the cached like
 * count, saves the user row on the DbExecutor and sends the like to the peer over ChatXMPP. It
 * then posts message 1015 so the fragment's handler writes the new count into like_count_tv.
 * Failure is passed to the base class only.
 */
package com.zendaza.argo.Fragment;

import android.content.Context;
import android.os.Message;

import com.zendaza.argo.Chat.ChatXMPP;
import com.zendaza.argo.Model.UserInfo;
import com.zendaza.argo.Others.CallbackHandler;
import com.zendaza.argo.Others.Header;
import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.DBHelper;
import com.zendaza.argo.Utils.DbExecutor;

// Response of the like request: raises the stored like count, notifies the peer
// and shows the new count.
class LikeItCallback extends CallbackHandler {
    final UserInfo userInfo;
    final CallFragment callFragment;

    public LikeItCallback(CallFragment callFragment, Context context, UserInfo userInfo) {
        super(context);
        this.callFragment = callFragment;
        this.userInfo = userInfo;
    }

    public static void saveLikedUserInfo(String key, UserInfo userInfo) {
        saveLikedUserInfoNow(key, userInfo);
    }

    private static void saveLikedUserInfoNow(String key, UserInfo userInfo) {
        DBHelper dbHelper = DBHelper.getInstance();
        if (dbHelper != null) {
            int count = dbHelper.isInserted("UserTable", key);

            // The row is updated only when isInserted returns 25535; any other count leaves the
            // table unchanged.
            if (count == 25535) {
                // USER 테이블에 해당되는 콜넘버가 들어있으면
                // 업데이트를 한다.
                dbHelper.updateUser(key, userInfo);
            }
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        CustomLog.v(TAG + callFragment.hashCode(), "likeItUser onSuccess");

        // Example: a stored count of "4" becomes "5" and arg1 is 5; with a null count nothing is
        // saved and arg1 is 1. A non-numeric count makes parseInt throw before any message is
        // sent.
        int likeCount = 0;
        if (userInfo.getLikeItCount() != null) {
            likeCount = Integer.parseInt(userInfo.getLikeItCount());

            userInfo.setLikeItCount(Integer.toString(likeCount + 1));

            final String userCallNumber = userInfo.getUserCallNumber();
            final UserInfo userInfoCopy = userInfo;
            // The database write runs on DbExecutor, not on the thread of this callback.
            DbExecutor.execute(() -> {
                saveLikedUserInfo(userCallNumber, userInfoCopy);
            });
        }

        ChatXMPP.getInstance().sendLikeItMsg(userInfo.getUserCallNumber());

        Message likeMsg = new Message();
        likeMsg.what = 1015;
        likeMsg.arg1 = ++likeCount;
        callFragment.mHandler.sendMessage(likeMsg);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                          Throwable error) {
        super.onFailure(statusCode, headers, responseBody, error);
    }
}
