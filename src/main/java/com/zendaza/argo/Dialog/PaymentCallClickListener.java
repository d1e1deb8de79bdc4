/*
 * Kind 0 forwards the click to PaymentCallDialog.onPrimaryButtonClick and any other value to
 * onSecondaryButtonClick, so one class serves both buttons, with the dialog fixed at construction.
 */
package com.zendaza.argo.Dialog;

import android.view.View;

/** Forwards a view click to the PaymentCallDialog handler selected by kind. */
public final class PaymentCallClickListener implements View.OnClickListener {
	public final int kind;
	public final PaymentCallDialog target;

	public PaymentCallClickListener(PaymentCallDialog target, int kind) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void onClick(View v) {
		switch (kind) {
			case 0:
				PaymentCallDialog.onPrimaryButtonClick(target, v);
				break;
			default:
				PaymentCallDialog.onSecondaryButtonClick(target, v);
				break;
		}
	}
}
