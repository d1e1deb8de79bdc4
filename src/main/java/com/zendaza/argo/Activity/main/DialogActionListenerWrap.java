/*
 * Registered as the chat screen's photo-picker result callback, it holds the activity and does no
 * work of its own beyond forwarding each result.
 */
package com.zendaza.argo.Activity.main;

import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;

/**
 * Result callback of the chat screen's photo picker: hands the picked Uri (null when nothing was
 * picked) back to ChatDialogActivity.
 */
public final class DialogActionListenerWrap implements ActivityResultCallback<Uri> {
    public final ChatDialogActivity activity;

    public DialogActionListenerWrap(ChatDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(Uri uri) {
        // The Uri is passed on unchanged, null included, so ChatDialogActivity has to handle the
        // case where nothing was picked.
        ChatDialogActivity.forwardNewPicture(this.activity, uri);
    }
}
