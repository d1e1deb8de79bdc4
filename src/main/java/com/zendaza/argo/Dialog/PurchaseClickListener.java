/*
 * Serves seven PurchaseDialog buttons from one class: kinds 0 through 5 map in order to
 * onFirstButtonClick through onSixthButtonClick, and every other value, including negatives and
 * anything above 5, reaches onSeventhButtonClick. The dialog is fixed at construction, and only
 * the clicked view varies from call to call.
 */
package com.zendaza.argo.Dialog;

import android.view.View;

/** Forwards a view click to the PurchaseDialog handler selected by kind. */
public final class PurchaseClickListener implements View.OnClickListener {
	public final int kind;
	public final PurchaseDialog target;

	public PurchaseClickListener(PurchaseDialog target, int kind) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void onClick(View v) {
		switch (kind) {
			case 0:
				PurchaseDialog.onFirstButtonClick(target, v);
				break;
			case 1:
				PurchaseDialog.onSecondButtonClick(target, v);
				break;
			case 2:
				PurchaseDialog.onThirdButtonClick(target, v);
				break;
			case 3:
				PurchaseDialog.onFourthButtonClick(target, v);
				break;
			case 4:
				PurchaseDialog.onFifthButtonClick(target, v);
				break;
			case 5:
				PurchaseDialog.onSixthButtonClick(target, v);
				break;
			default:
				PurchaseDialog.onSeventhButtonClick(target, v);
				break;
		}
	}
}
