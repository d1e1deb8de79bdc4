/*
 * Describes one history icon by call number, matching time and gender code, plus an image hash key
 * that starts out unset.
 */
package com.zendaza.argo.Model;

public class HistoryIconItem
{
	/**
	 * Every new item starts at -1 until setImageHashKey is called, so a real key equal to -1
	 * cannot be told apart from an unset one.
	 */
	private static final int NO_HASH_KEY = -1;
	
	private int imageHashKey;
	private String userCallNumber;
	private String matchingTime;
	private String genderCode;
	
	public HistoryIconItem(String callNumber, String matchingTime, String genderCode)
	{
		userCallNumber = callNumber;
		imageHashKey = NO_HASH_KEY;
		this.matchingTime = matchingTime;
		this.genderCode = genderCode;
	}
	
	public String getGenderCode()
	{
		return genderCode;
	}
	
	public int getImageHashKey()
	{
		return imageHashKey;
	}
	
	public String getMatchingTime()
	{
		return matchingTime;
	}
	
	public String getUserCallNumber()
	{
		return userCallNumber;
	}
	
	public void setGenderCode(String genderCode)
	{
		this.genderCode = genderCode;
	}
	
	public void setImageHashKey(int hashKey)
	{
		imageHashKey = hashKey;
	}
	
	public void setMatchingTime(String matchingTime)
	{
		this.matchingTime = matchingTime;
	}
	
	public void setUserCallNumber(String userCallNumber)
	{
		this.userCallNumber = userCallNumber;
	}
}
