/*
 * Response bean for title bar entries, with ListResult2 typed with Data, one per entry.
 */
package com.valteza.api.bean.news;

import com.valteza.api.bean.ListResult2;

/**
 * 个人理财标题栏参数实体类
 */
public class TitleBarResult extends ListResult2<TitleBarResult.Data> {

	public static class Data {
		public int id;
		public String name;
		public int parentId; // -1表示主题 0表示个人理财服务
	}
}
