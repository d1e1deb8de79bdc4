/*
 * Routes an AdapterView item click by kind: 0 to CustomRadioDialog, 1 to PhotoDialog, and any
 * other value to RegionFilterDialog, passing parent, view, position and id unchanged.
 */
package com.zendaza.argo.Dialog;

import android.view.View;
import android.widget.AdapterView;

import com.zendaza.argo.Base.BaseDialog;

/** Forwards a list item click to the handler of the dialog selected by kind. */
public final class DialogItemClickRouter implements AdapterView.OnItemClickListener {
	public final int kind;
	public final BaseDialog target;

	public DialogItemClickRouter(BaseDialog target, int kind) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		// The BaseDialog target is cast per case, so it must be the class that kind selects,
		// otherwise the item click throws ClassCastException.
		switch (kind) {
			case 0:
				CustomRadioDialog.dispatchItemClick((CustomRadioDialog) target, parent, view, position, id);
				break;
			case 1:
				PhotoDialog.onItemClick((PhotoDialog) target, parent, view, position, id);
				break;
			default:
				RegionFilterDialog.onItemClick((RegionFilterDialog) target, parent, view, position, id);
				break;
		}
	}
}
