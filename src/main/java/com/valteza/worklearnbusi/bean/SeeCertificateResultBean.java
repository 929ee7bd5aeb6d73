/*
 * List result of certificate rows with name, address, phone and certificate URL, plus an errorMsg
 * string at top level.
 */
package com.valteza.worklearnbusi.bean;

import com.valteza.api.bean.ListResult2;

/**
 * 证书信息
 */
public class SeeCertificateResultBean extends ListResult2<SeeCertificateResultBean.Data>{

	private static final long serialVersionUID = 1L;
	
	public static class Data{
		public String name;//名称
		public String address;
		public String tel;
		public String diplomaUrl;//证书url地址
	}
	
	public String errorMsg;//错误信息
}
