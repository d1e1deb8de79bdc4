/*
 * Routes the editor screen's button clicks to the activity by an action code fixed at
 * construction: 0 finishes it, 1 opens the add dialog, and any other value opens the reset dialog.
 */
package com.zendaza.argo.Activity.main;

import android.view.View;

public final class ChatMessageEditClickListener implements View.OnClickListener {
    public final int action;
    public final ChatMessageEditActivity activity;

    public ChatMessageEditClickListener(ChatMessageEditActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                this.activity.finish();
                return;
            case 1:
                this.activity.showAddDialog();
                return;
            default:
                this.activity.showResetDialog();
                return;
        }
    }
}
