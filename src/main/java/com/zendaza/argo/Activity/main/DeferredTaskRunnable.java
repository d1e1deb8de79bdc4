/*
 * Runnable for two deferred tasks that take many inputs: a timeout step for the profile image
 * check, and a Google ID token verification in the login fragment. Each constructor fixes its own
 * selector and packs its arguments into the shared fields. Run unpacks them with casts that must
 * mirror that packing exactly.
 */
package com.zendaza.argo.Activity.main;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;

import com.zendaza.argo.Fragment.LoginFragment;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicBoolean;

public final class DeferredTaskRunnable implements Runnable {
    // The fields hold different types depending on which constructor set the selector.
    public final Runnable callback;
    public final Object extra;
    public final Object handle;
    public final Object owner;
    public final Serializable payload;
    public final int selector;
    public final String text;

    /**
     * Sets selector 0 and stores the two AtomicBooleans in payload and handle and the Runnable in
     * callback, matching the argument order onNudeNetTimeout expects.
     */
    public DeferredTaskRunnable(MyProfileDialogActivity myProfileDialogActivity, AtomicBoolean timedOut, String str, Bitmap bitmap, Runnable runnable, AtomicBoolean finished) {
        this.selector = 0;
        this.owner = myProfileDialogActivity;
        this.payload = timedOut;
        this.text = str;
        this.extra = bitmap;
        this.callback = runnable;
        this.handle = finished;
    }

    @Override
    public final void run() {
        switch (this.selector) {
            case 0:
                MyProfileDialogActivity.onNudeNetTimeout((MyProfileDialogActivity) this.owner, (AtomicBoolean) this.payload, this.text, (Bitmap) this.extra, this.callback, (AtomicBoolean) this.handle);
                return;
            default:
                // Here the HandlerThread is read back from the callback field, which works because
                // HandlerThread is itself a Runnable. The token id String is read from payload,
                // which works because String is Serializable.
                LoginFragment.verifyGoogleIdToken((LoginFragment) this.owner, this.text, (String) this.payload, (Handler) this.handle, (LoginFragment.GoogleTokenIdListener) this.extra, (HandlerThread) this.callback);
                return;
        }
    }

    public DeferredTaskRunnable(LoginFragment loginFragment, String str, String tokenId, Handler handler, LoginFragment.GoogleTokenIdListener googleTokenIdListener, HandlerThread handlerThread) {
        this.selector = 1;
        this.owner = loginFragment;
        this.text = str;
        this.payload = tokenId;
        this.handle = handler;
        this.extra = googleTokenIdListener;
        this.callback = handlerThread;
    }
}
