/*
 * Pairs a UserInfo with the matching time string of one history entry; both come from the
 * constructor and can be replaced through setters, with no null checks.
 */
package com.zendaza.argo.Model;

public class HistoryItem
{
	private UserInfo userInfo;
	private String matchingTime;
	
	public HistoryItem(UserInfo userInfo, String matchingTime)
	{
		this.userInfo = userInfo;
		this.matchingTime = matchingTime;
	}
	
	public String getMatchingTime()
	{
		return matchingTime;
	}
	
	public UserInfo getUserInfo()
	{
		return userInfo;
	}
	
	public void setMatchingTime(String matchingTime)
	{
		this.matchingTime = matchingTime;
	}
	
	public void setUserInfo(UserInfo userInfo)
	{
		this.userInfo = userInfo;
	}
}
