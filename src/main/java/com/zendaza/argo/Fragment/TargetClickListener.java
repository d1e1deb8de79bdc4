/*
 * Routes a dialog button click to one of five static handlers, passing the dialog and the clicked
 * button index through unchanged. The stored object differs by selector: a GiftItemClickListener,
 * a CheckBox, a FragmentActivity, a Switch or a VideoFragment. The selector and the object must
 * agree, or the cast throws ClassCastException.
 */
package com.zendaza.argo.Fragment;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.Switch;

public final class TargetClickListener
        implements DialogInterface.OnClickListener {
    public final int $r8$classId;
    public final Object f$0;

    public TargetClickListener(int i, Object obj) {
        this.$r8$classId = i;
        this.f$0 = obj;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.$r8$classId) {
            case 0:
                final GiftItemClickListener callback = (GiftItemClickListener) this.f$0;
                GiftItemClickListener.showPurchaseDialog(callback, dialogInterface, which);
                return;
            case 1:
                final CheckBox checkBox = (CheckBox) this.f$0;
                GiftItemClickListener.saveChoiceAndDismiss(checkBox, dialogInterface, which);
                return;
            case 2:
                final androidx.fragment.app.FragmentActivity activity = (androidx.fragment.app.FragmentActivity) this.f$0;
                LoginFragment.onLoginDialogClick(activity, dialogInterface, which);
                return;
            case 3:
                final Switch nightModeSwitch = (Switch) this.f$0;
                SettingFragment.dispatchRevertBlurSwitch(nightModeSwitch, dialogInterface, which);
                return;
            // Ids from 4 up and all negative ids land here, so only ids 0 to 3 reach the other
            // handlers.
            default:
                final VideoFragment fragment = (VideoFragment) this.f$0;
                VideoFragment.onVideoDialogClick(fragment, dialogInterface, which);
        }
    }
}
