/*
 * List result of learning-time rows, each holding code, name and PC, mobile and total learn times
 * as longs.
 */
package com.valteza.worklearnbusi.bean;

import com.valteza.api.bean.ListResult2;

/**
 * 课时统计
 */
public class ClassHoursListResult extends ListResult2<ClassHoursListResult.ClassHours> {
	private static final long serialVersionUID = 1L;

	public static  class ClassHours{
		
		public String code;
		public String name;
		public long pcLearntime;
		public long mobileLearntime;
		public long totalLearntime;
	}

}
