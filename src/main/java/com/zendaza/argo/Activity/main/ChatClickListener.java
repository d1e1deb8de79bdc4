/*
 * Routes clicks from three chat screen views to static ChatDialogActivity helpers: selector 0
 * handles approval, 1 disapproval, and any other value the profile click. The selector is final,
 * so one instance always serves the same role.
 */
package com.zendaza.argo.Activity.main;

import android.view.View;

public final class ChatClickListener implements View.OnClickListener {
    public final ChatDialogActivity activity;
    public final int selector;

    public ChatClickListener(ChatDialogActivity chatDialogActivity, int selector) {
        this.selector = selector;
        this.activity = chatDialogActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.selector) {
            case 0:
                ChatDialogActivity.forwardApprovalClick(this.activity, view);
                return;
            case 1:
                ChatDialogActivity.forwardDisapprovalClick(this.activity, view);
                return;
            default:
                ChatDialogActivity.forwardProfileClick(this.activity, view);
                return;
        }
    }
}
