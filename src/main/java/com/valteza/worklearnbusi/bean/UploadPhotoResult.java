/*
 * Result of a photo upload, adding a result string and an id.
 */
package com.valteza.worklearnbusi.bean;

import com.valteza.api.bean.Result;

/**
 * 上传图片返回结果
 */
public class UploadPhotoResult extends Result {

	private static final long serialVersionUID = 1L;
	public String result;
	public int id;
	

}
