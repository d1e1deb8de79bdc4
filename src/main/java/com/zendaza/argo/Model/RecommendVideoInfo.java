package com.zendaza.argo.Model;

import e6.b_2;

import java.util.Locale;

public class RecommendVideoInfo
{
	@b_2("host")
	public Host host;
	
	@b_2("video")
	public Video video;
	
	@b_2("user")
	public User user;
	
	public class Host
	{
		@b_2("payDirectCallTokenId")
		public String payDirectCallTokenId;
	}

	public class Video
	{
		@b_2("regDate")
		public String regDate;

		@b_2("videoNumber")
		public int videoNumber;
	}

	public class User
	{
		@b_2("userName")
		public String userName;
		
		@b_2("userCallNumber")
		public String userCallNumber;
		
		@b_2("likeItCount")
		public int likeItCount;
		
		@b_2("countryCode")
		public String countryCode;
		
		@b_2("languageCode")
		public String languageCode;

		public User()
		{
			// Language defaults to English unless the payload supplies one.
			languageCode = Locale.US.getLanguage();
		}
	}
	
	public RecommendVideoInfo()
	{
		// Nested parts are created up front so a fresh instance never has null host, video or
		// user.
		host = new Host();
		video = new Video();
		user = new User();
	}
}
