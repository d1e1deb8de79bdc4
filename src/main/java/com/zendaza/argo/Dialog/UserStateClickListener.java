/*
 * Maps kind to a UserStateControlDialog action: 0 hide, 1 cutout, which opens its confirmation, 2
 * back to friend list, 3 report, and any other value delete friend, which also opens a
 * confirmation. Each case goes through the dialog's static entry points to its private handlers.
 */
package com.zendaza.argo.Dialog;

import android.view.View;

/** Forwards a view click to the UserStateControlDialog handler selected by kind. */
public final class UserStateClickListener implements View.OnClickListener {
	public final int kind;
	public final UserStateControlDialog target;

	public UserStateClickListener(UserStateControlDialog target, int kind) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void onClick(View v) {
		switch (kind) {
			case 0:
				UserStateControlDialog.onHideClick(target, v);
				break;
			case 1:
				UserStateControlDialog.onCutoutClick(target, v);
				break;
			case 2:
				UserStateControlDialog.onBackToFriendListClick(target, v);
				break;
			case 3:
				UserStateControlDialog.onReportClick(target, v);
				break;
			default:
				UserStateControlDialog.onDeleteFriendClick(target, v);
				break;
		}
	}
}
