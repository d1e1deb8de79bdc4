/*
 * Adapts one DialogInterface click to one of two static handlers, chosen by which constructor ran.
 * The gift-listener constructor sets mode 0, and onClick forwards the checkbox and number to
 * sendGiftAndRemember. The RecommendVideoActivity constructor sets mode 1, and onClick forwards
 * the number and text to runReportUser. owner and extra are stored as Object and cast back in
 * onClick, so each mode's casts depend on the constructor that set it.
 */
package com.zendaza.argo.Activity.main;

import android.content.DialogInterface;
import android.widget.CheckBox;

public final class DialogClickHandler implements DialogInterface.OnClickListener {
    public final int mode;
    public final Object owner;
    public final Object extra;
    public final String number;

    public DialogClickHandler(DirectCallGiftClickListener owner, CheckBox extra, String number) {
        mode = 0;
        this.owner = owner;
        this.extra = extra;
        this.number = number;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                DirectCallGiftClickListener.sendGiftAndRemember((DirectCallGiftClickListener) owner, (CheckBox) extra, number, dialog, which);
                return;
            default:
                RecommendVideoActivity activity = (RecommendVideoActivity) owner;
                String text = (String) extra;
                RecommendVideoActivity.runReportUser(activity, number, text, dialog, which);
                return;
        }
    }

    /**
     * The parameters come in a different order from the first constructor: number is second and
     * extra is third.
     */
    public DialogClickHandler(RecommendVideoActivity owner, String number, String extra) {
        mode = 1;
        this.owner = owner;
        this.number = number;
        this.extra = extra;
    }
}
