package com.zendaza.argo.Dialog;

import android.view.View;

/** Forwards a view click to the NoticeDialog handler selected by kind. */
public final class NoticeClickListener implements View.OnClickListener {
	public final int kind;
	public final NoticeDialog target;

	public NoticeClickListener(NoticeDialog target, int kind) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void onClick(View v) {
		// kind 0 is the visibility option; any other value closes.
		switch (kind) {
			case 0:
				NoticeDialog.onVisibleOptionClick(target, v);
				break;
			default:
				NoticeDialog.onCloseClick(target, v);
				break;
		}
	}
}
