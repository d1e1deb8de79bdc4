/*
 * Maps kind to a ReportDialog choice: 0 improper photo, 1 verbal abuse, 2 improper video, 3 fake
 * gender, and any other value cancel. Each call passes the dialog fixed at construction and the
 * clicked view.
 */
package com.zendaza.argo.Dialog;

import android.view.View;

/** Forwards a view click to the ReportDialog handler selected by kind. */
public final class ReportClickListener implements View.OnClickListener {
	public final int kind;
	public final ReportDialog target;

	public ReportClickListener(ReportDialog target, int kind) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void onClick(View v) {
		switch (kind) {
			case 0:
				ReportDialog.onImproperPhotoClick(target, v);
				break;
			case 1:
				ReportDialog.onVerbalAbuseClick(target, v);
				break;
			case 2:
				ReportDialog.onImproperVideoClick(target, v);
				break;
			case 3:
				ReportDialog.onFakeGenderClick(target, v);
				break;
			default:
				ReportDialog.onCancelClick(target, v);
				break;
		}
	}
}
