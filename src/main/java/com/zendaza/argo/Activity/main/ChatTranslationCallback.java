/*
 * Implements three callback interfaces in one class, each forwarding to a different activity type.
 * The stored activity and payload are cast only when a callback fires, so an instance works only
 * for the role matching what it was built with.
 */
package com.zendaza.argo.Activity.main;

import com.zendaza.argo.Base.BaseActivity;
import com.zendaza.argo.Utils.Translation.GoogleTranslator;

public final class ChatTranslationCallback implements ChatMessageEditActivity.OnEnglishReady,
                                                      GoogleTranslator.Callback,
                                                      BaseActivity.DoneListener
{
    public final BaseActivity activity;
    public final Object payload;

    public ChatTranslationCallback(final BaseActivity activity, final Object payload) {
        this.activity = activity;
        this.payload = payload;
    }

    @Override
    public void onReady(final String s) {
        // Requires a ChatMessageEditActivity and a String payload; the text given to onReady is
        // passed along with it.
        ChatMessageEditActivity.invokeAddItem((ChatMessageEditActivity)this.activity, (String)this.payload, s);
    }

    @Override
    public void onResult(final String s) {
        // Requires a DirectCallActivity and a String payload; a mismatch throws
        // ClassCastException.
        DirectCallActivity.invokeTranslateMessage((DirectCallActivity) this.activity, (String) this.payload, s);
    }

    @Override
    public void done() {
        // Here the payload must itself be a DoneListener, which is passed on to the video-list
        // check.
        RecommendVideoActivity.runCheckVideoList((RecommendVideoActivity) this.activity, (BaseActivity.DoneListener) this.payload);
    }
}
