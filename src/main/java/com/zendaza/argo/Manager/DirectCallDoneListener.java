/*
 * Runs when a BaseActivity reports it is done: mode 0 calls
 * DirectCallBridgeManger.acceptAndChangeDirectCall, and any other mode calls
 * rejectDirectCallFromPrompt, each with the stored activity.
 */
package com.zendaza.argo.Manager;

import com.zendaza.argo.Base.BaseActivity;

public final class DirectCallDoneListener implements BaseActivity.DoneListener
{
	public final int mode;
	public final BaseActivity activity;

	public DirectCallDoneListener(BaseActivity a, int mode)
	{
		this.mode = mode;
		activity = a;
	}

	@Override
	public final void done()
	{
		switch (mode)
		{
			case 0:
				DirectCallBridgeManger.acceptAndChangeDirectCall(activity);
				return;
			default:
				DirectCallBridgeManger.rejectDirectCallFromPrompt(activity);
				return;
		}
	}
}
