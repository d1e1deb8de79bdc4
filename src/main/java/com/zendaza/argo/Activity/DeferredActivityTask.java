/*
 * Packages an activity, a label and three arguments into a Runnable so that a call can be made
 * later. run() picks the target by kind: 0 invokes LoginActivity.invokeLoginProcess with the label
 * and three strings, and any other value invokes MyProfileDialogActivity.onAdultCheckCancelled
 * with two AtomicBooleans and a Handler.
 */
package com.zendaza.argo.Activity;

import android.os.Handler;

import com.zendaza.argo.Activity.main.MyProfileDialogActivity;
import com.zendaza.argo.Base.BaseActivity;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicBoolean;

public final class DeferredActivityTask
        implements Runnable {
    public final String label;
    /**
     * Typed as Serializable so either branch can store its values here. run() casts first and
     * second to String for kind 0 and to AtomicBoolean otherwise, so the constructor caller must
     * match them to kind.
     */
    public final Serializable first;
    public final Serializable second;
    public final Object extra;
    public final BaseActivity activity;
    public final int kind;

    public DeferredActivityTask(BaseActivity activity, String name, Serializable first, Serializable second, Object extra, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.label = name;
        this.first = first;
        this.second = second;
        this.extra = extra;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                LoginActivity.invokeLoginProcess((LoginActivity) activity, this.label, (String) first, (String) second, (String) extra);
                return;
            default:
                MyProfileDialogActivity.onAdultCheckCancelled((MyProfileDialogActivity) activity, this.label, (AtomicBoolean) first, (AtomicBoolean) second, (Handler) extra);
        }
    }
}
