/*
 * Pairs a user's image bytes with their UserInfo for one profile search result; the array
 * reference is stored as given, so later changes to it by the caller show through.
 */
package com.zendaza.argo.Model;

public class ProfileSearchItem
{
	private byte[] userImage;
	private UserInfo userInfo;
	
	public ProfileSearchItem(byte[] userImage, UserInfo userInfo)
	{
		this.userImage = userImage;
		this.userInfo = userInfo;
	}
	
	public byte[] getUserImage()
	{
		return userImage;
	}
	
	public UserInfo getUserInfo()
	{
		return userInfo;
	}
	
	public void setUserImage(byte[] userImage)
	{
		this.userImage = userImage;
	}
	
	public void setUserInfo(UserInfo userInfo)
	{
		this.userInfo = userInfo;
	}
}
