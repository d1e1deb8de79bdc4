/*
 * Lets an update dialog button call into UpdateCenter with the stored center and the clicked view:
 * mode 0 triggers onUpdateClick, and any other mode onExitClick.
 */
package com.zendaza.argo.Manager;

import android.view.View;

public final class UpdateClickListener implements View.OnClickListener
{
	public final int mode;
	public final UpdateCenter center;

	public UpdateClickListener(UpdateCenter c, int mode)
	{
		this.mode = mode;
		center = c;
	}

	@Override
	public final void onClick(View v)
	{
		switch (mode)
		{
			case 0:
				UpdateCenter.onUpdateClick(center, v);
				return;
			default:
				UpdateCenter.onExitClick(center, v);
				return;
		}
	}
}
