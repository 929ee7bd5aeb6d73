/*
 * List response for courseware watch history, with one Data per viewer and the time of the view.
 */
package com.valteza.api.bean.resource;

import com.valteza.api.bean.ListResult;

import java.util.List;

public class CoursewareWatchHistoryResult extends ListResult {
	public List<Data> data;

	public static class Data {
		public int userId;
		public String peopleIcon;
		public String userName;
		public long createTime;
	}

}
