package com.zendaza.argo.Model;

import e6.b_2;

import java.util.ArrayList;

public class RecommendVideoHostInfo
{
	/**
	 * Field names in the annotations are the serialized keys; the fields may be null when absent.
	 */
	@b_2("visible")
	public boolean visible;

	@b_2("existFile")
	public boolean existFile;

	@b_2("fileList")
	public ArrayList<RecommendVideoInfo.Video> fileList;
}
