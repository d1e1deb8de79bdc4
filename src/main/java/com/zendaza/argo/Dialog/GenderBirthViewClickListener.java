/*
 * Keeps two views captured at construction and, on each click, passes them together with the
 * clicked view to GenderBirthBottomSheet.onMaleSelected for kind 0 or onOtherSelected for any
 * other kind. Both handlers receive the arguments in the order firstView, secondView, clicked
 * view, and the captured pair is the same for every click.
 */
package com.zendaza.argo.Dialog;

import android.view.View;

/** Forwards a view click, with two captured views, to the GenderBirthBottomSheet handler selected by kind. */
public final class GenderBirthViewClickListener implements View.OnClickListener {
	public final int kind;
	public final GenderBirthBottomSheet target;
	public final View firstView;
	public final View secondView;

	public GenderBirthViewClickListener(GenderBirthBottomSheet target, View firstView, View secondView, int kind) {
		this.kind = kind;
		this.target = target;
		this.firstView = firstView;
		this.secondView = secondView;
	}

	@Override
	public final void onClick(View v) {
		switch (kind) {
			case 0:
				GenderBirthBottomSheet.onMaleSelected(target, firstView, secondView, v);
				break;
			default:
				GenderBirthBottomSheet.onOtherSelected(target, firstView, secondView, v);
				break;
		}
	}
}
