/*
 * Lets one listener class serve both buttons of a CustomConfirmDialog: kind 0 routes the click to
 * dispatchConfirmClick and any other value to dispatchCancelClick, passing the dialog fixed at
 * construction and the clicked view.
 */
package com.zendaza.argo.Dialog;

import android.view.View;

/** Forwards a view click to the CustomConfirmDialog handler selected by kind. */
public final class CustomConfirmClickListener implements View.OnClickListener {
	public final int kind;
	public final CustomConfirmDialog target;

	public CustomConfirmClickListener(CustomConfirmDialog target, int kind) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void onClick(View v) {
		switch (kind) {
			case 0:
				CustomConfirmDialog.dispatchConfirmClick(target, v);
				break;
			default:
				CustomConfirmDialog.dispatchCancelClick(target, v);
				break;
		}
	}
}
