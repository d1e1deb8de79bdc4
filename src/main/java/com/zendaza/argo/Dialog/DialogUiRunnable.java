package com.zendaza.argo.Dialog;

/** Runs the UI task of the object selected by kind. */
public final class DialogUiRunnable implements Runnable {
	public final int kind;
	/**
	 * Typed as Object because kind decides the cast: 0 expects a WarningTimerTask and anything
	 * else a PurchaseDialog.
	 */
	public final Object target;

	/**
	 * Arguments are (kind, target), the reverse of the other router constructors.
	 */
	public DialogUiRunnable(int kind, Object target) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void run() {
		switch (kind) {
			case 0:
				WarningTimerTask.tick((WarningTimerTask) target);
				break;
			default:
				PurchaseDialog.runUiTask((PurchaseDialog) target);
				break;
		}
	}
}
