/*
 * List result whose Data rows each give a chapter's id, parent id, name, score, diploma flag and
 * certificate state string.
 */
package com.valteza.worklearnbusi.bean;

import com.valteza.api.bean.ListResult2;

/**
 * 获取一级和二级证书
 */
public class ApplicationCertifiListResult extends ListResult2<ApplicationCertifiListResult.Data> {
	private static final long serialVersionUID = 1L;

	public static class Data {
		public int id;// 章节id
		public int parentId;// 二级章节必输
		public String name;// 章节名
		public int totalScore;// 学习时长
		public boolean applyDiploma;// 0已学完,1未学完
		public String applyDiplomaState;// 证书状态

	}
}
