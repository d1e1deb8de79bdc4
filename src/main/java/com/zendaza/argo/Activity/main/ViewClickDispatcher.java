/*
 * The target is typed only as KeyEvent.Callback, an interface that both views and activities
 * implement. That lets one class hold an EditText for selector 0, an OnboardingActivity for 1, or
 * a UserManageDialogActivity for any other value. onClick casts the target to match the selector,
 * so a mismatched pair throws ClassCastException on click.
 */
package com.zendaza.argo.Activity.main;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

public final class ViewClickDispatcher implements View.OnClickListener {
    public final int selector;
    public final KeyEvent.Callback target;

    public ViewClickDispatcher(KeyEvent.Callback callback, int selector) {
        this.selector = selector;
        this.target = callback;
    }

    @Override
    public final void onClick(View view) {
        switch (this.selector) {
            case 0:
                AddUserDialogActivity.invokeClearClick((EditText) this.target, view);
                return;
            case 1:
                OnboardingActivity.onStartClick((OnboardingActivity) this.target, view);
                return;
            default:
                UserManageDialogActivity.invokeFinish((UserManageDialogActivity) this.target, view);
                return;
        }
    }
}
