/*
 * Gson payload that wraps device details and a list of behaviour records, using the JSON names
 * phoneInfo, phoneHardWareId and data.
 */
package com.valteza.service.bean.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserBehaviorListBean{
	
	@Expose
	public String phoneType;
	@Expose
	@SerializedName("phoneInfo")
	public String phoneModel;
	@Expose
	@SerializedName("phoneHardWareId")
	public String phoneIMEI;
	@Expose
	@SerializedName("data")
	public List<UserBehaviorBean> behaviorBeans;
	
}
