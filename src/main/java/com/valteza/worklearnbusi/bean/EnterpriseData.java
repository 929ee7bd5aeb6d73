/*
 * List result that also carries company-wide totals at top level, while each Data row gives user,
 * certificate and duration counts for one course.
 */
package com.valteza.worklearnbusi.bean;

import com.valteza.api.bean.ListResult2;

/**
 * 企业入库数据
 */
public class EnterpriseData extends ListResult2<EnterpriseData.Data> {
	private static final long serialVersionUID = 1L;
	public String unit;//公司名
	public int totalUser;//用户数
	public int totalHours;//总时长(秒)
	public int totalDiplomaUser;//一级证书用户数
	public String resultMsg;
	
	public static class Data{
		public String eduCurriculaName;//课程名称
		public int totalUser;//用户数
		public int totalDiplomaUser;//二级证书用户数
		public int totalHours;//总时长(秒)
	}
}
