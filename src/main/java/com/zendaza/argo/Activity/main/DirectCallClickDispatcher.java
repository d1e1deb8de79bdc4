/*
 * Routes view clicks on the call screen to one of seventeen DirectCallActivity handlers, picked by
 * an action code fixed when the listener is built. Each case passes the clicked view unchanged to
 * a static invoke helper on the activity, so this one class can be attached to many buttons, each
 * with its own code. Codes 0 through 15 are listed explicitly, and every other value reaches the
 * translate-switch handler.
 */
package com.zendaza.argo.Activity.main;

import android.view.View;

public final class DirectCallClickDispatcher implements View.OnClickListener {
    public final DirectCallActivity activity;
    /**
     * Click action code. It is never changed after construction, so one instance always dispatches
     * to the same handler.
     */
    public final int action;

    public DirectCallClickDispatcher(DirectCallActivity outer, int act) {
        this.action = act;
        this.activity = outer;
    }   
    
    @Override
    public final void onClick(final View iSomeView) {
        switch (this.action) {
            case 0: {
                DirectCallActivity.invokeOtherProfileClick(this.activity, iSomeView);
                break;
            }
            case 1: {
                DirectCallActivity.invokeCheckTranslateClick(this.activity, iSomeView);
                break;
            }
            case 2: {
                DirectCallActivity.invokeParentViewClick(this.activity, iSomeView);
                break;
            }
            case 3: {
                DirectCallActivity.invokeFilterTabLoad(this.activity, iSomeView);
                break;
            }
            case 4: {
                DirectCallActivity.invokeStickerPerfWarning(this.activity, iSomeView);
                break;
            }
            case 5: {
                DirectCallActivity.invokeEmotionTabSelect(this.activity, iSomeView);
                break;
            }
            case 6: {
                DirectCallActivity.invokeFilterTabClick(this.activity, iSomeView);
                break;
            }
            case 7: {
                DirectCallActivity.invokeEmotionTabClick(this.activity, iSomeView);
                break;
            }
            case 8: {
                DirectCallActivity.invokeSpeakerMuteClick(this.activity, iSomeView);
                break;
            }
            case 9: {
                DirectCallActivity.invokeHangupClick(this.activity, iSomeView);
                break;
            }
            case 10: {
                DirectCallActivity.invokeCancelCallClick(this.activity, iSomeView);
                break;
            }
            case 11: {
                DirectCallActivity.invokeLayoutRejectClick(this.activity, iSomeView);
                break;
            }
            case 12: {
                DirectCallActivity.invokeReportClick(this.activity, iSomeView);
                break;
            }
            case 13: {
                DirectCallActivity.invokeLayoutPaymentClick(this.activity, iSomeView);
                break;
            }
            case 14: {
                DirectCallActivity.invokeGiftPanelOpenClick(this.activity, iSomeView);
                break;
            }
            case 15: {
                DirectCallActivity.invokeCameraChangeClick(this.activity, iSomeView);
                break;
            }
            // This is a default rather than case 16, so codes 16, 17 or any negative value all
            // call invokeTranslateSwitchClick. Any code outside 0..15 lands here without an error.
            default: {
                DirectCallActivity.invokeTranslateSwitchClick(this.activity, iSomeView);
            }
        }
    }
}
