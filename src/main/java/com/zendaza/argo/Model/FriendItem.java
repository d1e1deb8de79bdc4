/*
 * Holds one friend entry: the friend's call number, status code, relation status, modification
 * time string, alarm flag kept as text, and the linked UserInfo. Three getters replace a null
 * field with a default and store it before returning.
 */
package com.zendaza.argo.Model;

public class FriendItem
{
	/**
	 * Starts as the text "true"; setAlarm(null) is undone on the next getAlarm, which writes
	 * "true" back.
	 */
	private String alarm = "true";
	private String friendStatusCode;
	private String friendUserCallNumber;
	private int relationStatus;
	private String modDateGMT;
	private UserInfo user;
	
	public FriendItem()
	{
		
	}

	public String getAlarm()
	{
		if(alarm == null)
			alarm = "true";
		
		return alarm;
	}

	public String getFriendStatusCode()
	{
		if(friendStatusCode == null)
			friendStatusCode = "";
		
		return friendStatusCode;
	}
	
	public UserInfo getFriendUser()
	{
		return user;
	}
	
	public String getFriendUserCallNumber()
	{
		return friendUserCallNumber;
	}

	public String getModDateGMT()
	{
		if(modDateGMT == null)
			modDateGMT = "";
		
		return modDateGMT;
	}
	
	public int getRelationStatus()
	{
		return relationStatus;
	}
	
	public void setAlarm(String alarm)
	{
		this.alarm = alarm;
	}

	public void setFriendStatusCode(String friendStatusCode)
	{
		this.friendStatusCode = friendStatusCode;
	}

	public void setFriendUser(UserInfo user)
	{
		this.user = user;
	}
	
	public void setFriendUserCallNumber(String userCallNumber)
	{   
		friendUserCallNumber = userCallNumber;
	}
  
	public void setModDateGMT(String modDateGMT)
	{
		this.modDateGMT = modDateGMT;
	}

	public void setRelationStatus(int relationStatus)
	{
		this.relationStatus = relationStatus;
	}

	@Override
	public String toString()
	{
	// Reads the fields directly, so friendStatusCode or modDateGMT print as null until their
	// getter has replaced null with the empty string.
	return "FriendItem{" +
			" friendUserCallNumber=" + friendUserCallNumber +
			" friendStatusCode=" + friendStatusCode +
			" relationStatus=" + relationStatus +
			", modDateGMT=" + modDateGMT +
			", user=" + user +
			'}';
	}
}
