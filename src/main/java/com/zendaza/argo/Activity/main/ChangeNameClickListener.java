/*
 * Click listener reused for the four controls of the name change dialog. Selector 0 hides the
 * keyboard on a tap, 1 clears the name input, 2 closes the dialog, and any other value confirms
 * the entered name, each through a static helper given the activity and the clicked view.
 */
package com.zendaza.argo.Activity.main;

import android.view.View;

public final class ChangeNameClickListener implements View.OnClickListener {
    public final ChangeNameDialogActivity activity;
    public final int selector;

    public ChangeNameClickListener(ChangeNameDialogActivity changeNameDialogActivity, int selector) {
        this.selector = selector;
        this.activity = changeNameDialogActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.selector) {
            case 0:
                ChangeNameDialogActivity.invokeHideKeyboardOnTap(this.activity, view);
                return;
            case 1:
                ChangeNameDialogActivity.invokeClearNameInput(this.activity, view);
                return;
            case 2:
                ChangeNameDialogActivity.invokeCloseDialog(this.activity, view);
                return;
            default:
                ChangeNameDialogActivity.invokeConfirmName(this.activity, view);
                return;
        }
    }
}
