/*
 * Handles events from the region filter dialog for PreviewFragment. A locked item prices the
 * "P003" token from the cached cost and expiry tables. With too few tokens it opens a purchase
 * dialog handled by RegionFilterPurchasePrompt; with enough it opens a continue alert whose
 * buttons come back through CameraDialogClickListener. A confirmed choice sets mFilterRegion,
 * reapplies the filter, updates the button highlight and writes the value to shared preferences.
 * The static dispatch methods expose the private button handlers.
 */
package com.zendaza.argo.Fragment;

import android.content.DialogInterface;

import com.zendaza.argo.Dialog.CustomRadioDialog;
import com.zendaza.argo.Dialog.RegionFilterDialog;
import com.zendaza.argo.Others.DataCashKeys;
import com.zendaza.argo.R;
import com.zendaza.argo.Utils.DataCash;
import com.zendaza.argo.Utils.TokenExpiryRules;
import com.zendaza.argo.Utils.Utils;

import java.util.HashMap;

/**
 * Receives region filter dialog events: a locked item asks to spend a "P003" token, and a
 * confirmed choice is applied, highlighted and saved.
 */
class RegionFilterDialogEvents implements RegionFilterDialog.RegionFilterDialogListener {

    /**
     * Holds the preview fragment; every handler here reads or changes its filter state and views.
     */
    final PreviewFragment fragment;

    public RegionFilterDialogEvents(PreviewFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Static entry point so a shared dialog click listener can reach the private handler.
     */
    public static void dispatchResetRegionFilter(RegionFilterDialogEvents listener, DialogInterface dialog, int which) {
        listener.onResetRegionFilter(dialog, which);
    }

    /**
     * Static entry for the button that spends the token.
     */
    public static void dispatchUseRegionToken(RegionFilterDialogEvents listener, DialogInterface dialog, int which) {
        listener.onUseRegionToken(dialog, which);
    }

    /**
     * Spends the region token; the dialog and button index are ignored.
     */
    private void onUseRegionToken(DialogInterface dialog, int which) {
        // The key must match the one priced in onClickLockedItem, or a different token is spent
        // than the one shown.
        this.fragment.useToken("P003");
    }

    /**
     * Declining the token puts the filter back on index 0.
     */
    private void onResetRegionFilter(DialogInterface dialog, int which) {
        this.fragment.regionFilterDialog.setCheckedIndex(0);
    }

    @Override
    public void onClickLockedItem(boolean locked) {
        // Unlocked items do nothing in this method.
        if (locked) {
            // If the token cost table is not cached yet, nothing happens and no dialog is shown.
            HashMap tokenCosts = (HashMap) DataCash.getInstance().get(DataCashKeys.CASH_KEY_TOKEN_COST);
            if (tokenCosts != null) {
                // Unboxing throws if the table has no "P003" entry.
                int cost = (Integer) tokenCosts.get("P003");
                // The expiry count comes from the separate expiry-day table for the same key.
                int expiryDays = TokenExpiryRules.displayDays((HashMap) DataCash.getInstance().get(DataCashKeys.CASH_KEY_TOKEN_EXPIRY_DAY), "P003");
                // The pattern takes the cost first and the expiry days second.
                String message = String.format(this.fragment.getString(R.string.LN_CASH_NEED_REGION), cost, expiryDays);
                // Too few tokens leads to the purchase dialog; enough tokens leads to a continue
                // alert whose two buttons use listener actions 0 and 1.
                if (!Utils.checkToken(this.fragment.getContext(), cost)) {
                    // Both outcomes of this dialog are handled by RegionFilterPurchasePrompt,
                    // which resets the selection.
                    Utils.createPurchaseDialog(this.fragment.getContext(), message).addConfirmDialogListener(new RegionFilterPurchasePrompt(this));
                } else {
                    Utils.createContinueAlert(this.fragment.getContext(), message, new CameraDialogClickListener(this, 0), new CameraDialogClickListener(this, 1));
                }

            }
        }
    }

    @Override
    public void onConfirm(CustomRadioDialog.ValuePair pair, boolean checked) {
        // Stored before setFilter is called, and the same field is what gets saved to preferences
        // afterwards.
        this.fragment.mFilterRegion = pair.getValue();
        this.fragment.setFilter();
        // "AA" is the one value that leaves the filter button unhighlighted; any other region
        // marks it selected.
        if (!pair.getValue().equals("AA")) {
            this.fragment.mView.findViewById(R.id.btn_region_filter).setSelected(true);
        } else {
            this.fragment.mView.findViewById(R.id.btn_region_filter).setSelected(false);
        }

        // Saved after the filter is applied, so the choice is restored on the next launch.
        Utils.putSharedPrefString(this.fragment.getString(R.string.pref_filter_region), this.fragment.mFilterRegion);
    }
}
