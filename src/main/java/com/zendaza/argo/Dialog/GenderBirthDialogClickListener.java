/*
 * Handles DialogInterface button clicks for a GenderBirthBottomSheet: kind 0 calls onSkipContinue
 * and any other kind onSkipConfirmed, forwarding the DialogInterface and the button id that the
 * framework supplies with the click.
 */
package com.zendaza.argo.Dialog;

import android.content.DialogInterface;

/** Forwards a dialog button click to the GenderBirthBottomSheet handler selected by kind. */
public final class GenderBirthDialogClickListener
	implements DialogInterface.OnClickListener {
	public final int kind;
	public final GenderBirthBottomSheet target;

	public GenderBirthDialogClickListener(GenderBirthBottomSheet target, int kind) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
		switch (kind) {
			case 0:
				GenderBirthBottomSheet.onSkipContinue(target, dialog, id);
				break;
			default:
				GenderBirthBottomSheet.onSkipConfirmed(target, dialog, id);
				break;
		}
	}
}
