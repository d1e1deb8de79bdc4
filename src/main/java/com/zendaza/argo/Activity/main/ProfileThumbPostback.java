/*
 * Registered with ProfileImageCache, it holds the request's activity, call number and target view
 * until the thumbnail result arrives. onResult passes them, with the bytes, to
 * ChatDialogActivity.forwardThumbLoaded, which decides whether to apply the result.
 */
package com.zendaza.argo.Activity.main;

import com.zendaza.argo.Others.RadiusImageView;
import com.zendaza.argo.Utils.ProfileImageCache;

/**
 * Posts a profile thumbnail loaded by ProfileImageCache back to the chat screen's header picture.
 * The call number is the one asked for, so the screen can drop a result that arrives late; the kind
 * is the selector the caller passes (2 = chat header).
 */
public final class ProfileThumbPostback implements ProfileImageCache.Callback {
    public final ChatDialogActivity activity;
    public final String userCallNumber;
    public final RadiusImageView imageView;
    public final int kind;

    public ProfileThumbPostback(ChatDialogActivity activity, String userCallNumber, RadiusImageView imageView, int kind) {
        this.activity = activity;
        this.userCallNumber = userCallNumber;
        this.imageView = imageView;
        this.kind = kind;
    }

    @Override
    public final void onResult(byte[] bytes) {
        // The bytes are forwarded as received, and the call number goes with them so that the
        // activity can check whether the result is still wanted.
        ChatDialogActivity.forwardThumbLoaded(this.activity, this.userCallNumber, this.imageView, bytes);
    }
}
