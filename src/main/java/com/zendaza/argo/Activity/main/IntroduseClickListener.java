/*
 * Routes a view click to IntroduseActivity: mode 0 runs onTitleBackClick, and any other mode runs
 * onMenuItemClick, each with the stored activity and the clicked view.
 */
package com.zendaza.argo.Activity.main;

import android.view.View;

public final class IntroduseClickListener implements View.OnClickListener {
    public final int mode;
    public final IntroduseActivity activity;

    public IntroduseClickListener(IntroduseActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                IntroduseActivity.onTitleBackClick(activity, view);
                return;
            default:
                IntroduseActivity.onMenuItemClick(activity, view);
        }
    }
}
