/*
 * Gson-mapped recommended video settings; the constructor supplies defaults of use set to true,
 * maxPlayTime 15 and maxFileSize 3, plus an empty country setting.
 */
package com.zendaza.argo.Model;

import com.google.gson.annotations.SerializedName;

public class RecommendVideoSetting
{
	@SerializedName("use")
	public boolean use;

	@SerializedName("basicSetting")
	public BasicSetting basicSetting;
	
	@SerializedName("countrySetting")
	public CountrySetting countrySetting;

	public class BasicSetting
	{
		@SerializedName("maxPlayTime")
		public int maxPlayTime;

		@SerializedName("maxFileSize")
		public int maxFileSize;
	}
	
	public class CountrySetting
	{
		@SerializedName("countryCode")
		public String countryCode;

		@SerializedName("mainView")
		public boolean mainView;
		
		@SerializedName("friendView")
		public boolean friendView;
	}

	public RecommendVideoSetting()
	{
		use = true;
		basicSetting = new BasicSetting();
		basicSetting.maxPlayTime = 15;
		basicSetting.maxFileSize = 3;
		// Starts with a null countryCode and both view flags false.
		countrySetting = new CountrySetting();
	}
}
