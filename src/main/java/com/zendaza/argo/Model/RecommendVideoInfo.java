/*
 * Gson-mapped recommended video record with nested host, video and user parts. The no-arg
 * constructor creates each part empty, so the three fields are not null on an object built this
 * way.
 */
package com.zendaza.argo.Model;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

public class RecommendVideoInfo
{
	@SerializedName("host")
	public Host host;
	
	@SerializedName("video")
	public Video video;
	
	@SerializedName("user")
	public User user;
	
	public class Host
	{
		@SerializedName("payDirectCallTokenId")
		public String payDirectCallTokenId;
	}

	public class Video
	{
		@SerializedName("regDate")
		public String regDate;

		@SerializedName("videoNumber")
		public int videoNumber;
	}

	public class User
	{
		@SerializedName("userName")
		public String userName;
		
		@SerializedName("userCallNumber")
		public String userCallNumber;
		
		@SerializedName("likeItCount")
		public int likeItCount;
		
		@SerializedName("countryCode")
		public String countryCode;
		
		@SerializedName("languageCode")
		public String languageCode;

		public User()
		{
			// Defaults languageCode to the language of Locale.US, "en", whenever this constructor
			// runs.
			languageCode = Locale.US.getLanguage();
		}
	}
	
	public RecommendVideoInfo()
	{
		host = new Host();
		video = new Video();
		user = new User();
	}
}
