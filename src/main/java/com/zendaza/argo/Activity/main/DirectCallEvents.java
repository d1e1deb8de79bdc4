/*
 * Turns call events into work on DirectCallActivity, mostly as empty messages on its mHandler.
 * Every event that ends or changes the call sends 1005 first. onCancel acts only on a cancel for
 * the current static roomId. It ends a live call through the handler and otherwise queues a
 * deferred runnable, and the private finishOnCancel is reached from outside through the static
 * invoke method.
 */
package com.zendaza.argo.Activity.main;

import com.zendaza.argo.Utils.CustomLog;

// DirectCallListener defined in DirectCallActivity class

class DirectCallEvents implements DirectCallActivity.DirectCallListener, DirectCallActivity.FinishCallback {
    final DirectCallActivity activity;

    public DirectCallEvents(DirectCallActivity directCallActivity) {
        this.activity = directCallActivity;
    }

    public static void invokeFinishOnCancel(DirectCallEvents listener) {
        listener.finishOnCancel();
    }

    /**
     * Used only when no call client exists, so plain finish suffices.
     */
    private void finishOnCancel() {
        this.activity.finish();
    }

    @Override
    public void onHomeKeyPressed() {
        this.activity.handleHomeKeyPressed();
    }

    @Override
    public void onReject() {
        // Both messages go to the same queue with no delay, so they are handled in the order they
        // are sent.
        this.activity.mHandler.sendEmptyMessage(1005);
        // Queued after message 1005, so 1005 is handled first.
        this.activity.mHandler.sendEmptyMessageDelayed(1001, 0);
    }

    @Override
    public void onCancel(String str) {
        // Cancels for another room, or arriving when no room is set, are ignored so a stale signal
        // cannot end this call.
        if (DirectCallActivity.roomId == null || DirectCallActivity.roomId.equals(str) != true) {
            CustomLog.w("DIRECTCALL", "cancel for other room ignored : " + str +
              " (thisRoom=" + DirectCallActivity.roomId + ")");
            return;
        }
        this.activity.mHandler.sendEmptyMessage(1005);
        // The camera is released before the branch, so both shutdown paths free it.
        this.activity.releaseCamera();
        // With a live client, the call is shut down through the handler; otherwise only the
        // activity is closed.
        if (this.activity.appRtcClient != null || this.activity.peerConnectionClient != null) {
            this.activity.mHandler.sendEmptyMessage(1001);
            return;
        }
        // Posted behind message 1005 on the same queue, so the deferred action runs after 1005 has
        // been handled.
        this.activity.mHandler.postDelayed(new DeferredActionRunnable(8, this), 0);
    }

    @Override
    public void onAccountSanctioned() {
        CustomLog.w("DIRECTCALL", "end call for account sanction");
        // A sanctioned account ends the call along the same path as the home key.
        this.activity.handleHomeKeyPressed();
    }

    @Override
    public void onChangeCall() {
        this.activity.mHandler.sendEmptyMessage(1005);
        // changeCall runs at once on the calling thread, so it runs before the queued 1005 is
        // handled.
        this.activity.changeCall();
    }
}
