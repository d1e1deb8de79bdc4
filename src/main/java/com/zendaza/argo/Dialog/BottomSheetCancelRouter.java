/*
 * Kind 0 sends the cancel to FilterBottomSheet.dispatchCancelled and every other kind to
 * GenderBirthBottomSheet.onSheetCancelled, with the cancelled DialogInterface passed through
 * unchanged.
 */
package com.zendaza.argo.Dialog;

import android.content.DialogInterface;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/** Forwards a cancel event to the handler of the bottom sheet selected by kind. */
public final class BottomSheetCancelRouter
	implements DialogInterface.OnCancelListener {
	public final int kind;
	public final BottomSheetDialog target;

	public BottomSheetCancelRouter(BottomSheetDialog target, int kind) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// target is cast only here, so a sheet whose class does not match kind fails with
		// ClassCastException when it is cancelled, not when the router is built.
		switch (kind) {
			case 0:
				FilterBottomSheet.dispatchCancelled((FilterBottomSheet) target, dialog);
				break;
			default:
				GenderBirthBottomSheet.onSheetCancelled((GenderBirthBottomSheet) target, dialog);
				break;
		}
	}
}
