/*
 * Uses one key for two unrelated interfaces: as a DbExecutor callback it passes the key and the
 * Boolean result to FriendCleaner.notifyDropped, and as a Gson ObjectConstructor it can only fail.
 */
package com.zendaza.argo.Manager;

import com.google.gson.JsonIOException;
import com.zendaza.argo.Utils.DbExecutor;

import com.google.gson.internal.ObjectConstructor;

public final class FriendCleanCallback implements DbExecutor.Callback, ObjectConstructor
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
		FriendCleaner.notifyDropped(key, (Boolean)value);
	}

	@Override
	public Object construct() 
	{
		// Each branch throws JsonIOException with the key as its message, so construct() never
		// returns whatever the mode.
		switch (mode)
		{
			case 1:
				throw new JsonIOException(key);
			case 2:
				throw new JsonIOException(key);
			case 3:
				throw new JsonIOException(key);
			default:
				throw new JsonIOException(key);
		}
	}
}
