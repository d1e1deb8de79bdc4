/*
 * Serves three buttons of one FullImageDialog from a single class: kind 0 goes to onCloseClick, 1
 * to onDownloadClick, and any other value to onShareClick, each given the dialog and the clicked
 * view.
 */
package com.zendaza.argo.Dialog;

import android.view.View;

/** Forwards a view click to the FullImageDialog handler selected by kind. */
public final class FullImageClickListener implements View.OnClickListener {
	public final int kind;
	public final FullImageDialog target;

	public FullImageClickListener(FullImageDialog target, int kind) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void onClick(View v) {
		switch (kind) {
			case 0:
				FullImageDialog.onCloseClick(target, v);
				break;
			case 1:
				FullImageDialog.onDownloadClick(target, v);
				break;
			default:
				FullImageDialog.onShareClick(target, v);
				break;
		}
	}
}
