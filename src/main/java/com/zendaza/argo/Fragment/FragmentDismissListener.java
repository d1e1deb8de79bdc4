/*
 * Routes a dialog's dismiss event to one of two fragment handlers chosen by the selector, passing
 * the dismissed dialog along.
 */
package com.zendaza.argo.Fragment;

import android.content.DialogInterface;

import com.zendaza.argo.Base.BaseFragment;

public final class FragmentDismissListener
        implements DialogInterface.OnDismissListener {
    public final int $r8$classId;
    public final BaseFragment f$0;

    public FragmentDismissListener(BaseFragment fragment, int i) {
        this.$r8$classId = i;
        this.f$0 = fragment;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // Id 0 needs f$0 to be a CallPagerFragment and any other id needs a HistoryFragment. The
        // field is only typed BaseFragment, so a mismatch throws ClassCastException when the
        // dialog is dismissed.
        if (this.$r8$classId == 0) {
            GiftItemClickListener.clearPurchasePause((CallPagerFragment) this.f$0, dialog);
        } else {
            HistoryFragment.onDialogDismiss((HistoryFragment) this.f$0, dialog);
        }
    }
}
