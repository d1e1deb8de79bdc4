/*
 * Routes a dialog button click to one of eight static handlers across several activities. The
 * handler is picked by selector 0 to 6, and any other value goes to the user profile dialog.
 * target is cast separately in each case, so the constructor must get an object of the type its
 * selector expects, or the click throws ClassCastException. dialog and which are passed on
 * unchanged.
 */
package com.zendaza.argo.Activity.main;

import android.content.DialogInterface;
import android.widget.CheckBox;

public final class DialogClickRouter implements DialogInterface.OnClickListener {
    public final int selector;
    public final Object target;

    public DialogClickRouter(int selector, Object target) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (selector) {
            case 0:
                DirectCallGiftClickListener.showPurchaseDialog((DirectCallGiftClickListener) target, dialog, which);
                return;
            case 1:
                DirectCallGiftClickListener.dismissAndRemember((CheckBox) target, dialog, which);
                return;
            case 2:
                AgeVerificationActivity.onVerificationDialogClick((AgeVerificationActivity) target, dialog, which);
                return;
            case 3:
                ChatMessageEditActivity.invokeResetConfirmed((ChatMessageEditActivity) target, dialog, which);
                return;
            case 4:
                DirectCallActivity.invokeNewCallRejectDialog((DirectCallActivity) target, dialog, which);
                return;
            case 5:
                IntroduseActivity.onBackoutConfirmed((IntroduseActivity) target, dialog, which);
                return;
            case 6:
                PurchaseActivity.onPurchaseDialogClick((PurchaseActivity) target, dialog, which);
                return;
            // Any selector outside 0 to 6, negatives included, lands here.
            default:
                UserProfileDialogActivity.onProfileDialogClick((UserProfileDialogActivity) target, dialog, which);
        }
    }
}
