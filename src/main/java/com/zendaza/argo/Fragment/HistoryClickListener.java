/*
 * Routes a view click to one of three static HistoryFragment handlers, picked by an integer fixed
 * at construction, so one listener class can serve several different buttons.
 */
package com.zendaza.argo.Fragment;

import android.view.View;

public final class HistoryClickListener implements View.OnClickListener {

    public final int action;
    public final HistoryFragment historyFragment;

    public HistoryClickListener(HistoryFragment historyFragment, int action) {
        this.action = action;
        this.historyFragment = historyFragment;
    }

    // Dispatches to the HistoryFragment click handler selected by action
    @Override
    public final void onClick(View view) {
        switch(this.action) {
            case 0:
                HistoryFragment.onActionButtonClicked(this.historyFragment, view);
                return;
            case 1:
                HistoryFragment.onPreviewButtonClicked(this.historyFragment, view);
                return;
            // Any action other than 0 or 1, negative values included, goes to the profile image
            // handler.
            default:
                HistoryFragment.onProfileImageClicked(this.historyFragment, view);
                return;
        }
    }
}
