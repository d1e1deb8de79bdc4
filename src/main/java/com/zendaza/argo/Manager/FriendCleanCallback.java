package com.zendaza.argo.Manager;

import com.google.gson.r_2;
import com.zendaza.argo.Utils.DbExecutor;

import f6.n_2;

public final class FriendCleanCallback implements DbExecutor.Callback, n_2
{
	public final int mode;
	public final String key;

	public FriendCleanCallback(String key, int mode) 
	{
		this.mode = mode;
		this.key = key;
	}

	@Override
	public void onResult(Object value)
	{
		// The result must be a Boolean; a null result reaches notifyDropped as null.
		FriendCleaner.notifyDropped(key, (Boolean)value);
	}

	@Override
	public Object h() 
	{
		// Every mode throws the same exception carrying the key; this method never returns
		// normally.
		switch (mode)
		{
			case 1:
				throw new r_2(key);
			case 2:
				throw new r_2(key);
			case 3:
				throw new r_2(key);
			default:
				throw new r_2(key);
		}
	}
}
