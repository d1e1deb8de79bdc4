/*
 * Carries a picked image's activity, context and Uri into a background thread. When run, it passes
 * them to ChatDialogActivity.forwardPrepareImage.
 */
package com.zendaza.argo.Activity.main;

import android.content.Context;
import android.net.Uri;

/**
 * Runs the encoding of a picked image off the UI thread (given to a new Thread by
 * ChatDialogActivity.prepareImage); the kind is the selector the caller passes (3 = chat image).
 */
public final class ImageBuildRunnable implements Runnable {
    public final ChatDialogActivity activity;
    public final Context context;
    public final Uri uri;
    public final int kind;

    public ImageBuildRunnable(ChatDialogActivity activity, Context context, Uri uri, int kind) {
        this.activity = activity;
        this.context = context;
        this.uri = uri;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // Runs on whatever thread executes this runnable; only the activity, context and Uri are
        // passed on.
        ChatDialogActivity.forwardPrepareImage(this.activity, this.context, this.uri);
    }
}
