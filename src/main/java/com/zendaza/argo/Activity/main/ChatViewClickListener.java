/*
 * Dispatches clicks on the chat screen's buttons to ChatDialogActivity by view id: sending text,
 * the attachment menu and pickers, the side menu, the alarm switch, and leaving the chat. Both
 * side-menu exits first show a confirmation built by makeAlertDialog.
 */
package com.zendaza.argo.Activity.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.Switch;

import com.zendaza.argo.R;

class ChatViewClickListener implements View.OnClickListener, ChatDialogActivity.BackPressCallback {
    final ChatDialogActivity chatActivity;

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.btn_send_message) {
            String message = chatActivity.mEditText.getText().toString();
            // Empty text is ignored. The field is cleared before checkTranslate, which may send
            // only later, from a network callback.
            if (!message.equals("")) {
                chatActivity.mEditText.setText("");
                chatActivity.checkTranslate(message);
            }
        } else if (v.getId() == R.id.bound_content_send) {
            chatActivity.toggleSubMenu();
        } else if (v.getId() == R.id.send_content_image) {
            chatActivity.pickFromGallery();
        } else if (v.getId() == R.id.send_content_file){
            chatActivity.pickFromStorage();
        } else if (v.getId() == R.id.chat_title_menu) {
            if (!chatActivity.mDrawerLayout.isDrawerOpen(Gravity.END)) {
                chatActivity.mDrawerLayout.openDrawer(Gravity.END);
            }
        } else if (v.getId() == R.id.alarm_switch) {
            // The switch has already flipped when the click arrives, so its new state is the value
            // sent.
            if (((Switch)v).isChecked()) {
                chatActivity.changeFriendAlarmStatus(true);
            } else {
                chatActivity.changeFriendAlarmStatus(false);
            }
        } else if (v.getId() == R.id.slide_menu_back_with_cutout) {
            chatActivity.makeAlertDialog(
                chatActivity.getString(R.string.LN_CHAT_EXIT_CUTOUT_MSG),
                new ChatDialogClickListener(this , 0)
            ).show();
        } else if (v.getId() == R.id.slide_menu_back_btn) {
            chatActivity.makeAlertDialog(chatActivity.getString(R.string.LN_CHAT_EXIT_MSG),
                    new ChatDialogClickListener(this , 1)).show();
        } else if (v.getId() == R.id.chat_title_back){
            // Same result as onBackPressedCompat: code 2021 with the call number and isEmpty.
            Intent intent = new Intent();
            intent.putExtra("userCallNumber", chatActivity.mUserCallNumber);
            intent.putExtra("isEmpty", chatActivity.mChatAdapter.isEmpty());
            chatActivity.setResult(2021, intent);
            chatActivity.finish();
        }
    }


    public static void forwardBackWithCutoutConfirm(ChatViewClickListener s, DialogInterface di, int w)
        { s.onBackWithCutoutConfirmed(di, w); }

    private void onBackWithCutoutConfirmed(DialogInterface di, int which)
        { chatActivity.backWithCutout(); }

    public static void forwardExitConfirm(ChatViewClickListener s, DialogInterface di, int w)
        { s.onExitConfirmed(di, w); }

    /**
     * Finishes with result code 2022, the call number and the isEmpty extra, without the cut-out
     * notice that backWithCutout sends first.
     */
    private void onExitConfirmed(DialogInterface di, int which)
    {
        Intent intent = new Intent();
        intent.putExtra("userCallNumber", chatActivity.mUserCallNumber);
        intent.putExtra("isEmpty", !chatActivity.mChatAdapter.isEmpty());
        chatActivity.setResult(2022, intent);
        chatActivity.finish();
    }

    public ChatViewClickListener(ChatDialogActivity activity)
    {
        chatActivity = activity;
    }
}
