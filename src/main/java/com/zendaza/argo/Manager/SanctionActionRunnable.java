/*
 * Wraps one of four SanctionCenter static actions in a Runnable, each given the stored center:
 * mode 0 runs runTick, 1 runLaunchTaskNow, 2 releaseDeferred, and any other value
 * runPurchaseCompleted.
 */
package com.zendaza.argo.Manager;

public final class SanctionActionRunnable implements Runnable
{
	public final int mode;
	public final SanctionCenter center;

	public SanctionActionRunnable(SanctionCenter c, int mode)
	{
		this.mode = mode;
		center = c;
	}

	@Override
	public final void run()
	{
		switch (mode)
		{
			case 0:
				SanctionCenter.runTick(center);
				return;
			case 1:
				SanctionCenter.runLaunchTaskNow(center);
				return;
			case 2:
				SanctionCenter.releaseDeferred(center);
				return;
			default:
				SanctionCenter.runPurchaseCompleted(center);
				return;
		}
	}
}
