/*
 * Touch listener for two chat screen views. Its return value comes straight from the chosen
 * helper, so that helper decides whether the touch is consumed. Selector 0 handles the drawer, and
 * any other value handles the list.
 */
package com.zendaza.argo.Activity.main;

import android.view.MotionEvent;
import android.view.View;

public final class ChatTouchListener implements View.OnTouchListener {
    public final ChatDialogActivity activity;
    public final int selector;

    public ChatTouchListener(ChatDialogActivity chatDialogActivity, int selector) {
        this.selector = selector;
        this.activity = chatDialogActivity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (this.selector) {
            case 0:
                return ChatDialogActivity.forwardDrawerTouch(this.activity, view, motionEvent);
            default:
                return ChatDialogActivity.forwardListTouch(this.activity, view, motionEvent);
        }
    }
}
