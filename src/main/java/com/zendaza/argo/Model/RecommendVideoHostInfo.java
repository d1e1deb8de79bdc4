/*
 * Gson-mapped host video data: the visible and existFile flags plus a fileList of
 * RecommendVideoInfo.Video entries.
 */
package com.zendaza.argo.Model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RecommendVideoHostInfo
{
	@SerializedName("visible")
	public boolean visible;

	@SerializedName("existFile")
	public boolean existFile;

	@SerializedName("fileList")
	public ArrayList<RecommendVideoInfo.Video> fileList;
}
