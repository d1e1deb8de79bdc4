/*
 * Dialog button handler that stores only a selector, for buttons whose action needs no captured
 * state. Each branch calls a static helper with just the dialog and the pressed button code. The
 * ten branches cover the profile, age verification, chat, direct call, intro and user profile
 * screens, and several of the direct call helpers are named as no-ops.
 */
package com.zendaza.argo.Activity.main;

import android.content.DialogInterface;

public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public final int selector;

    public DialogButtonListener(int selector) {
        this.selector = selector;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.selector) {
            case 0:
                MyProfileDialogActivity.HeartExchangeCallback.ignoreExchangeCancel(dialogInterface, which);
                return;
            case 1:
                AgeVerificationActivity.onBackDialogContinue(dialogInterface, which);
                return;
            case 2:
                ChatDialogActivity.forwardAlertCancel(dialogInterface, which);
                return;
            case 3:
                DirectCallActivity.invokeFriendRequestDialogNoop(dialogInterface, which);
                return;
            case 4:
                DirectCallActivity.invokeNewCallChangeNoop(dialogInterface, which);
                return;
            case 5:
                DirectCallActivity.invokeNewCallRequestNoop(dialogInterface, which);
                return;
            case 6:
                DirectCallActivity.invokeDataChannelUnavailableNoop(dialogInterface, which);
                return;
            case 7:
                IntroduseActivity.ignoreBackoutCancel(dialogInterface, which);
                return;
            case 8:
                UserProfileDialogActivity.dismissFavoriteDialog(dialogInterface, which);
                return;
            // Selector 9 and any unlisted value end here, which dismisses the start chat dialog.
            default:
                UserProfileDialogActivity.dismissStartChatDialog(dialogInterface, which);
                return;
        }
    }
}
