/*
 * Runnable for four deferred steps of the recommended video screen. Selector 0 runs component
 * setup again, 1 runs it, 2 refreshes the whole pager, and any other value notifies the pager of a
 * change. Only the activity is stored, and it is passed unchanged to the chosen static helper.
 */
package com.zendaza.argo.Activity.main;

public final class RecommendVideoRunnable implements Runnable {
    public final RecommendVideoActivity activity;
    public final int selector;

    public RecommendVideoRunnable(RecommendVideoActivity recommendVideoActivity, int selector) {
        this.selector = selector;
        this.activity = recommendVideoActivity;
    }

    @Override
    public final void run() {
        switch (this.selector) {
            case 0:
                RecommendVideoActivity.runInitComponentAgain(this.activity);
                return;
            case 1:
                RecommendVideoActivity.runInitComponent(this.activity);
                return;
            case 2:
                RecommendVideoActivity.runRefreshPagerAll(this.activity);
                return;
            default:
                RecommendVideoActivity.runNotifyPagerChanged(this.activity);
                return;
        }
    }
}
