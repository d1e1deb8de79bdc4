/*
 * Defers one of two FriendCleaner operations until call(). Mode 0 casts value to UserInfo and
 * returns dropFriendRecord(text, user). Any other mode casts value to a call-number String and
 * returns purgeFriendRecord(text, callNumber).
 */
package com.zendaza.argo.Manager;

import com.zendaza.argo.Model.UserInfo;

import java.util.concurrent.Callable;

public final class FriendCallable implements Callable
{
	public final int mode;
	public final String text;
	public final Object value;

	public FriendCallable(String t, Object v, int mode)
	{
		this.mode = mode;
		text = t;
		value = v;
	}

	@Override
	public final Object call()
	{
		switch (mode)
		{
			case 0:
			{
				UserInfo user = (UserInfo)value;
				return FriendCleaner.dropFriendRecord(text, user);
			}
			default:
			{
				String callNumber = (String)value;
				return FriendCleaner.purgeFriendRecord(text, callNumber);
			}
		}
	}
}
