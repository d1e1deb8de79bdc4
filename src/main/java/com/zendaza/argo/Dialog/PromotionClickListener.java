/*
 * Kind 0 forwards the click to PromotionDialog.onPrimaryButtonClick and any other value to
 * onSecondaryButtonClick, with the dialog fixed at construction and the clicked view passed
 * through.
 */
package com.zendaza.argo.Dialog;

import android.view.View;

/** Forwards a view click to the PromotionDialog handler selected by kind. */
public final class PromotionClickListener implements View.OnClickListener {
	public final int kind;
	public final PromotionDialog target;

	public PromotionClickListener(PromotionDialog target, int kind) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void onClick(View v) {
		switch (kind) {
			case 0:
				PromotionDialog.onPrimaryButtonClick(target, v);
				break;
			default:
				PromotionDialog.onSecondaryButtonClick(target, v);
				break;
		}
	}
}
