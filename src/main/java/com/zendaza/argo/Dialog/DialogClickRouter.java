/*
 * Routes a click by kind to one of five dialog classes: 0 to CallEndDialog, 1 to
 * GenderBirthBottomSheet, 2 to ProfileSearchDialog, 3 to RuleMessageDialog, and any other value to
 * WarningDialog.
 */
package com.zendaza.argo.Dialog;

import android.view.View;

import androidx.appcompat.app.AppCompatDialog;

/** Forwards a view click to the handler of the dialog selected by kind. */
public final class DialogClickRouter implements View.OnClickListener {
	public final int kind;
	public final AppCompatDialog target;

	public DialogClickRouter(AppCompatDialog target, int kind) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void onClick(View v) {
		// Each case casts target to its own class, so the dialog given to the constructor must
		// match kind or the click throws ClassCastException.
		switch (kind) {
			case 0:
				CallEndDialog.onOkClick((CallEndDialog) target, v);
				break;
			case 1:
				GenderBirthBottomSheet.onConfirmClick((GenderBirthBottomSheet) target, v);
				break;
			case 2:
				ProfileSearchDialog.onButtonClick((ProfileSearchDialog) target, v);
				break;
			case 3:
				RuleMessageDialog.onContinueClick((RuleMessageDialog) target, v);
				break;
			default:
				WarningDialog.onOkClick((WarningDialog) target, v);
				break;
		}
	}
}
