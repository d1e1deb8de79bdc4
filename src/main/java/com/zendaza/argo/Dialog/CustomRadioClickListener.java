/*
 * Kind 0 routes the click to CustomRadioDialog.dispatchConfirmClick and any other value to
 * dispatchCancelClick; the dialog is fixed at construction and passed along with the clicked view.
 */
package com.zendaza.argo.Dialog;

import android.view.View;

/** Forwards a view click to the CustomRadioDialog handler selected by kind. */
public final class CustomRadioClickListener implements View.OnClickListener {
	public final int kind;
	public final CustomRadioDialog target;

	public CustomRadioClickListener(CustomRadioDialog target, int kind) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void onClick(View v) {
		switch (kind) {
			case 0:
				CustomRadioDialog.dispatchConfirmClick(target, v);
				break;
			default:
				CustomRadioDialog.dispatchCancelClick(target, v);
				break;
		}
	}
}
