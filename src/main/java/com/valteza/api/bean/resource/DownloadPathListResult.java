/*
 * List response where each Data pairs a name and image with a downloadUrl.
 */
package com.valteza.api.bean.resource;

import com.valteza.api.bean.ListResult;

import java.util.List;

public class DownloadPathListResult extends ListResult {
	public List<Data> data;

	public static class Data {
		public int id;
		public String name;
		public String imgUrl;
		public String downloadUrl;
	}
}
