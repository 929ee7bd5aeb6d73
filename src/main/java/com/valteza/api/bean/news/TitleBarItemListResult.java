/*
 * Response bean for the items listed under a title bar entry, with ListResult2 typed with Data.
 * Data implements Serializable, so an item can go through Java serialization as a whole.
 */
package com.valteza.api.bean.news;

import com.valteza.api.bean.ListResult2;

import java.io.Serializable;

/**
 * 个人理财列表条目参数实体类
 */
public class TitleBarItemListResult extends ListResult2<TitleBarItemListResult.Data> {

	public static class Data implements Serializable {
		/**
		 * Fixed at 1, so serialized items stay compatible while the fields are unchanged.
		 */
		private static final long serialVersionUID = 1L;
		public int id;
		public String title;
		public String bannerPhotoUrl;
		public long createTime;
		public String htmlFileUrl;
		public int replyCont;
		public String fileUrl;
		public String about;

	}
}
