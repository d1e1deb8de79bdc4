/*
 * Handles actions on ChatDialogActivity's chat rows: deleting a row after a confirmation dialog,
 * showing a picture full screen, and the expired-file toast. It works directly on the activity's
 * adapter, handler and call number.
 */
package com.zendaza.argo.Activity.main;

import android.view.Window;

import com.zendaza.argo.Adapter.ChattingAdapter;
import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Dialog.ChatItemControlDialog;
import com.zendaza.argo.Dialog.FullImageDialog;
import com.zendaza.argo.Model.ChatContent;
import com.zendaza.argo.R;
import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.DBHelper;
import com.zendaza.argo.Utils.Utils;

import java.io.File;

class ChatItemActionListener implements ChattingAdapter.ChatItemListener, ChatDialogActivity.ImageLoadCallback {
    final ChatDialogActivity chatActivity;

    @Override
    public void onImageExpired()  { chatActivity.mHandler.post(new DeferredActionRunnable(2, this)); }

    @Override
    public void onDelete(int position)
    {
        // On confirmation, types 10, 14 and 11 are deleted as chat items and any other type as a
        // direct-call item, both matched by call number and message time. If the removed row is
        // the last one, the last-chat record falls back to the row before it: deleting index 4 of
        // 5 stores index 3, and deleting the only row deletes the record. The adapter row is
        // removed only after the previous row has been read.
        ChatItemControlDialog chatItemControlDialog = new ChatItemControlDialog(chatActivity ,  () -> {
            ChatContent Item = (ChatContent) chatActivity.mChatAdapter.getItem(position);
            int type = Item.getType();
            String msgTime = Item.getTime();
            boolean isDirectCall = false;
            boolean isLast = false;
            if (type == 10 || type == 14 || type == 11)
                isDirectCall = false;
            else
                isDirectCall = true;
            if (position == chatActivity.mChatAdapter.getCount() - 1) {
                isLast = true;
            }

            CustomLog.i("ChatDialogActivity", "onDelete : " + isDirectCall + " , " + isLast  + " , "+msgTime);

            if (isDirectCall) {
                DBHelper.getInstance().deleteDirectCallItem(chatActivity.mUserCallNumber, msgTime);
            } else {
                DBHelper.getInstance().deleteChatItem(chatActivity.mUserCallNumber, msgTime);
            }

            if (isLast) {
                if (position == 0) {
                    DBHelper.getInstance().deleteLastChat(chatActivity.mUserCallNumber);
                } else {
                    ChatContent Last = (ChatContent) chatActivity.mChatAdapter.getItem(position - 1);
                    DBHelper.getInstance().updateLastChat(chatActivity.mUserCallNumber, Last);
                }
            }

            chatActivity.mChatAdapter.remove(Item);
        });
        chatItemControlDialog.show();
    }

    @Override
    public void showFullImg(String imgName, boolean isDownload)
    {
        // A full-screen dialog with the plain Theme and no title, which reads the picture from
        // DOWNLOAD_IMAGE_STORAGE_PATH joined to imgName.
        FullImageDialog fullImageDialog = new FullImageDialog(chatActivity, android.R.style.Theme);
        fullImageDialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        if (isDownload) {
            fullImageDialog.setFileName(ArgoConstants.DOWNLOAD_IMAGE_STORAGE_PATH + File.separator + imgName);
        } else {
            fullImageDialog.setFileName(ArgoConstants.DOWNLOAD_IMAGE_STORAGE_PATH + File.separator + imgName);
        }
        fullImageDialog.show();
    }

    public ChatItemActionListener(ChatDialogActivity activity)
    {
        chatActivity = activity;
    }

    public static void forwardImageExpiredToast(ChatItemActionListener listener) {
        listener.showImageExpiredToast();
    }
    private void showImageExpiredToast() {
        Utils.showSimpleToast(chatActivity, R.string.LN_CHAT_EXPIRE_FILE);
    }
}
