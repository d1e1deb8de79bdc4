/*
 * Confirms one of the two actions UserStateControlDialog asks about: kind 0 confirms deletion via
 * onDeleteConfirmClick, and any other kind confirms cutout via onCutoutConfirmClick. Both handlers
 * notify the dialog's listener and then dismiss the menu dialog, not the DialogInterface passed
 * in.
 */
package com.zendaza.argo.Dialog;

import android.content.DialogInterface;

/** Forwards a confirm button click to the UserStateControlDialog handler selected by kind. */
public final class UserStateConfirmListener
	implements DialogInterface.OnClickListener {
	public final int kind;
	public final UserStateControlDialog target;

	public UserStateConfirmListener(UserStateControlDialog target, int kind) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (kind) {
			case 0:
				UserStateControlDialog.onDeleteConfirmClick(target, dialog, which);
				break;
			default:
				UserStateControlDialog.onCutoutConfirmClick(target, dialog, which);
				break;
		}
	}
}
