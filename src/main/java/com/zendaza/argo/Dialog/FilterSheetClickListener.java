/*
 * Kind 0 sends the click to FilterBottomSheet.dispatchConfirmClick and any other value to
 * dispatchCancelClick, with the sheet fixed at construction and the clicked view passed through.
 */
package com.zendaza.argo.Dialog;

import android.view.View;

/** Forwards a view click to the FilterBottomSheet handler selected by kind. */
public final class FilterSheetClickListener implements View.OnClickListener {
	public final int kind;
	public final FilterBottomSheet target;

	public FilterSheetClickListener(FilterBottomSheet target, int kind) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void onClick(View v) {
		switch (kind) {
			case 0:
				FilterBottomSheet.dispatchConfirmClick(target, v);
				break;
			default:
				FilterBottomSheet.dispatchCancelClick(target, v);
				break;
		}
	}
}
