/*
 * Wraps one of three PurchaseDialogCallback UI tasks as a Runnable: kind 0 runs runFirstUiTask, 1
 * runs runSecondUiTask, and any other value runs runThirdUiTask, each given the callback fixed at
 * construction.
 */
package com.zendaza.argo.Dialog;

/** Runs the PurchaseDialogCallback task selected by kind. */
public final class PurchaseTaskRunnable implements Runnable {
	public final int kind;
	public final PurchaseDialogCallback target;

	public PurchaseTaskRunnable(PurchaseDialogCallback target, int kind) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void run() {
		switch (kind) {
			case 0:
				PurchaseDialogCallback.runFirstUiTask(target);
				break;
			case 1:
				PurchaseDialogCallback.runSecondUiTask(target);
				break;
			default:
				PurchaseDialogCallback.runThirdUiTask(target);
				break;
		}
	}
}
