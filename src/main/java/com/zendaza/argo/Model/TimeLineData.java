/*
 * Groups a video's name, path, directory and thumbnail path with its RecommendVideoInfo; the
 * no-arg constructor supplies an empty info.
 */
package com.zendaza.argo.Model;

public class TimeLineData
{
	public String videoName, videoPath, videoDir, videoThumbPath;
	public RecommendVideoInfo info;
	
	public TimeLineData()
	{
		info = new RecommendVideoInfo();
	}
	
	public TimeLineData(RecommendVideoInfo info)
	{
		this.info = info;
	}
}
