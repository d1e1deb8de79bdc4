/*
 * Scheduled on a Timer, run checks the activity's isCancel flag on the timer thread and, if the
 * call is still live, posts deferred work to the UI thread. sendCancelNow logs the timeout, builds
 * the cancel text in the peer's language and sends it as a DIRECT_CANCEL message for the static
 * roomId. It then sends an empty message 1001 to the activity's handler. The static invoke method
 * exposes the private step to other classes in the package.
 */
package com.zendaza.argo.Activity.main;

import android.content.res.Resources;

import com.zendaza.argo.AppResources;
import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.Utils;

import java.util.TimerTask;

/**
 * Call timeout: if no cancel happened, sends a cancel message to the peer and ends the call.
 */
class CallTimeoutTask extends TimerTask implements DirectCallActivity.CallTimeoutCallback {
    final DirectCallActivity activity;

    public CallTimeoutTask(DirectCallActivity outer) {
        this.activity = outer;
    }

    public static void invokeSendCancelNow(CallTimeoutTask task) {
        task.sendCancelNow();
    }

    private void sendCancelNow() {
        CustomLog.e("DIRECTCALL", "TIMEOUT");

        DirectCallActivity activity = this.activity;
        // The cancel text uses the other party's language, not the device locale.
        Resources localizedResources = Utils.getLocalizedResources(activity,
          Utils.safeLocale(activity.otherLanguageCode));
        String string =
          localizedResources.getString(AppResources.string.LN_FRIEND_DIRECTCALL_CANCEL);

        // The sub-type goes out as the enum's ordinal, so reordering DirectCallSubType changes the
        // number the peer receives.
        activity.sendDirectCallMessage(
          ArgoConstants.DirectCallSubType.MESSAGE_TYPE_DIRECT_CANCEL.ordinal(),
          DirectCallActivity.roomId, string);
        // Queued only after the cancel message has been handed to sendDirectCallMessage.
        activity.mHandler.sendEmptyMessage(1001);
    }

    @Override
    public void run() {
        // A call already cancelled needs no timeout message.
        if (activity.isCancel == false) {
            activity.runOnUiThread(new DeferredActionRunnable(7, this));
        }
    }
}
