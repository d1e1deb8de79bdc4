/*
 * Region picker shown as a bottom sheet. It reuses the FilterBottomSheet selection flow, can lock
 * or unlock every item at once, and after each tap tells the region listener whether the tapped
 * item is locked.
 */
package com.zendaza.argo.Dialog;

import android.content.Context;

import com.zendaza.argo.Model.CustomRadioItem;

import java.util.ArrayList;

public class RegionFilterBottomSheet extends FilterBottomSheet {
    private final RegionFilterDialog.RegionFilterDialogListener mRegionListener;

    public RegionFilterBottomSheet(Context context, ArrayList<CustomRadioItem> itemList,
                                   RegionFilterDialog.RegionFilterDialogListener listener) {
        super(context, itemList, listener);
        this.mRegionListener = listener;
    }

    /**
     * Sets the same lock flag on every item, then redraws the list; the redraw is skipped when the
     * adapter does not exist yet.
     */
    public void changeLockState(boolean l) {
        for(CustomRadioItem item : mItemList) {
            item.setLock(l);
        }

        if(adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClicked(int pos) {
        super.onItemClicked(pos);

        RegionFilterDialog.RegionFilterDialogListener listener = mRegionListener;
        // Runs after the base click handling, so the listener gets the lock flag of the item at
        // pos as it stands after that handling.
        if(listener != null)
            listener.onClickLockedItem(adapter.getItem(pos).isLock());
    }
}
