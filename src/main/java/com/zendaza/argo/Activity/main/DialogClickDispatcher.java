/*
 * Dialog button handler that carries a target and one argument to a static helper chosen by the
 * selector. Selector 0 confirms a heart exchange on the profile screen, 1 adds a friend from a
 * FriendItem, and any other value cancels using a String. The selector is the first constructor
 * parameter, and the casts only happen when the button is pressed.
 */
package com.zendaza.argo.Activity.main;

import android.content.DialogInterface;

import com.zendaza.argo.Model.FriendItem;

public final class DialogClickDispatcher implements DialogInterface.OnClickListener {
    public final Object argument;
    public final int selector;
    public final Object target;

    public DialogClickDispatcher(int selector, Object target, Object argument) {
        this.selector = selector;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.selector) {
            case 0:
                MyProfileDialogActivity.HeartExchangeCallback.confirmHeartExchange((MyProfileDialogActivity.HeartExchangeCallback) this.target, (String) this.argument, dialogInterface, which);
                return;
            case 1:
                UserBackToFriendListListenerImpl.runBackToFriendAdd((UserBackToFriendListListenerImpl) this.target, (FriendItem) this.argument, dialogInterface, which);
                return;
            default:
                UserBackToFriendListListenerImpl.runBackToFriendCancel((UserBackToFriendListListenerImpl) this.target, (String) this.argument, dialogInterface, which);
                return;
        }
    }
}
