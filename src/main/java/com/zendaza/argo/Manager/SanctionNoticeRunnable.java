/*
 * Defers a SanctionCenter lookup step together with its code and notice; which step run() takes
 * depends only on which constructor built the object.
 */
package com.zendaza.argo.Manager;

public final class SanctionNoticeRunnable implements Runnable
{
	public final int mode;
	public final SanctionCenter center;
	public final int code;
	public final SanctionCenter.Notice notice;

	public SanctionNoticeRunnable(SanctionCenter c, SanctionCenter.Notice n, int code) 
	{
		mode = 0;
		center = c;
		notice = n;
		this.code = code;
	}

	/**
	 * Passing code before notice selects mode 1 and handleLookupFailure; the other overload takes
	 * notice before code and selects retryLookup, so swapping the last two arguments changes the
	 * action.
	 */
	public SanctionNoticeRunnable(SanctionCenter c, int code, SanctionCenter.Notice n) 
	{
		mode = 1;
		center = c;
		this.code = code;
		notice = n;
	}

	@Override
	public final void run() 
	{
		switch (mode)
		{
			case 0:
				SanctionCenter.retryLookup(center, code, notice);
				return;
			default:
				SanctionCenter.handleLookupFailure(center, code, notice);
				return;
		}
	}
}
