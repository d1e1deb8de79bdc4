/*
 * Reacts to the purchase dialog for a locked region filter through the owning
 * RegionFilterDialogEvents. Both buttons clear the selection; only confirm opens the purchase
 * screen.
 */
package com.zendaza.argo.Fragment;

import com.zendaza.argo.Dialog.CustomConfirmDialog;
import com.zendaza.argo.R;

/**
 * Handles the purchase prompt shown when the user cannot afford a locked region filter. Both
 * outcomes reset the filter to index 0 and clear the button highlight, so the locked choice never
 * stays selected.
 */
class RegionFilterPurchasePrompt implements CustomConfirmDialog.ConfirmDialogListener {

    /**
     * Gives access to the preview fragment through listener.fragment; the prompt keeps no state of
     * its own.
     */
    final RegionFilterDialogEvents listener;

    public RegionFilterPurchasePrompt(RegionFilterDialogEvents listener) {
        this.listener = listener;
    }

    @Override
    public void onCancel() {
        // Cancel resets the checked index and the button highlight together, so the dialog and the
        // button agree.
        this.listener.fragment.regionFilterDialog.setCheckedIndex(0);
        this.listener.fragment.mView.findViewById(R.id.btn_region_filter).setSelected(false);
    }

    @Override
    public void onConfirm() {
        this.listener.fragment.regionFilterDialog.setCheckedIndex(0);
        this.listener.fragment.mView.findViewById(R.id.btn_region_filter).setSelected(false);
        // Only the confirm path leaves for the purchase screen; the reset above runs first in
        // either case.
        this.listener.fragment.GotoPurchaseActivity();
    }
}
