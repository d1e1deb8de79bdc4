package com.zendaza.argo.Model;

import e6.b_2;

public class RecommendVideoSetting
{
	@b_2("use")
	public boolean use;

	@b_2("basicSetting")
	public BasicSetting basicSetting;
	
	@b_2("countrySetting")
	public CountrySetting countrySetting;

	public class BasicSetting
	{
		@b_2("maxPlayTime")
		public int maxPlayTime;

		@b_2("maxFileSize")
		public int maxFileSize;
	}
	
	public class CountrySetting
	{
		@b_2("countryCode")
		public String countryCode;

		@b_2("mainView")
		public boolean mainView;
		
		@b_2("friendView")
		public boolean friendView;
	}

	public RecommendVideoSetting()
	{
		// Defaults until server values replace them: feature on, a 15 play-time limit and a 3
		// file-size limit. The country setting starts with null code and both views false.
		use = true;
		basicSetting = new BasicSetting();
		basicSetting.maxPlayTime = 15;
		basicSetting.maxFileSize = 3;
		countrySetting = new CountrySetting();
	}
}
