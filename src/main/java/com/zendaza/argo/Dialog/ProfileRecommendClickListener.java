/*
 * Kind 0 forwards the click to ProfileRecommendDialog.onPrimaryButtonClick and any other value to
 * onSecondaryButtonClick, so one class serves both buttons, with the dialog fixed at construction.
 */
package com.zendaza.argo.Dialog;

import android.view.View;

/** Forwards a view click to the ProfileRecommendDialog handler selected by kind. */
public final class ProfileRecommendClickListener implements View.OnClickListener {
	public final int kind;
	public final ProfileRecommendDialog target;

	public ProfileRecommendClickListener(ProfileRecommendDialog target, int kind) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void onClick(View v) {
		switch (kind) {
			case 0:
				ProfileRecommendDialog.onPrimaryButtonClick(target, v);
				break;
			default:
				ProfileRecommendDialog.onSecondaryButtonClick(target, v);
				break;
		}
	}
}
