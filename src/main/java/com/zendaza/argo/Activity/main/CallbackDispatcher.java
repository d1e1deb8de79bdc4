/*
 * Adapts four callback methods to static entry points on three activities, so one object can be
 * handed to several callback interfaces at once. The constructor fixes an activity, a payload and
 * a target. Each callback method casts these to the types its destination expects, so the creator
 * must pass objects matching the method that will fire, or a ClassCastException results. Only the
 * String result consults mode to pick a destination.
 */
package com.zendaza.argo.Activity.main;

import com.zendaza.argo.Base.BaseActivity;
import com.zendaza.argo.Utils.DbExecutor;
import com.zendaza.argo.Utils.ProfileImageCache;
import com.zendaza.argo.Utils.Translation.GoogleTranslator;

import java.io.Serializable;

/**
 * Single callback object shared by several activities; {@code mode} selects the
 * target for {@link #onResult(String)}.
 */
public final class CallbackDispatcher
        implements GoogleTranslator.Callback, ChatMessageEditActivity.OnEnglishReady,
                   ProfileImageCache.Callback, DbExecutor.Callback {

    /**
     * The only named mode: any other value sends onResult(String) to the DirectCallActivity
     * branch.
     */
    static final int MODE_OTHER_MSG    = 0;

    public final int mode;
    public final BaseActivity activity;
    /**
     * Cast to AtomicBoolean or String depending on which callback fires; both are Serializable.
     */
    public final Serializable payload;
    public final Object target;

    public CallbackDispatcher(BaseActivity activity, Serializable payload, Object target, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.payload = payload;
        this.target = target;
    }

    @Override
    public void onResult(String result) {
        // Mode 0 passes the text to the edit screen with the AtomicBoolean flag and the
        // OnEnglishReady listener; for example mode 1, or any nonzero value, treats payload and
        // target as Strings for the call screen.
        switch (mode) {
            case MODE_OTHER_MSG:
                ChatMessageEditActivity.invokeTranslateResult(
                    (ChatMessageEditActivity) activity,
                    (java.util.concurrent.atomic.AtomicBoolean) payload,
                    (ChatMessageEditActivity.OnEnglishReady) target, result);
                break;
            default:
                DirectCallActivity.invokeShowChatWithEnglish(
                    (DirectCallActivity) activity,
                    (String) payload, (String) target, result);
                break;
        }
    }

    /**
     * Ignores mode; payload must be a String and target a ChatItem.
     */
    @Override
    public void onReady(String englishMsg) {
        ChatMessageEditActivity.invokeApplyEdit(
            (ChatMessageEditActivity) activity,
            (String) payload, (com.zendaza.argo.Utils.ChatItem) target, englishMsg);
    }

    @Override
    public void onResult(Object cacheKey) {
        DirectCallActivity.invokeOtherUserThumbLoaded(
            (DirectCallActivity) activity,
            (String) payload, (com.zendaza.argo.Others.RadiusImageView) target,
            (Object[]) cacheKey);
    }

    @Override
    public void onResult(byte[] bgBytes) {
        ChatDialogActivity.forwardThumbLoaded(
            (ChatDialogActivity) activity,
            (String) payload, (com.zendaza.argo.Others.RadiusImageView) target, bgBytes);
    }
}
