/*
 * Serializable description of one ad binding: platform name, bind and group ids, app id and name,
 * service list, bundle version, symbolic name, version code and weight. All fields are read
 * through getters, and only the package name has a setter.
 */
package com.zenlavia.AdsPlug.model;

import java.io.Serializable;

public class AdvertModel implements Serializable{
	private String platformname=null;
	private String bindid=null;
	private int weight=0;
	private String groupid=null;
	private String appid=null;
	private String appname=null;
	/**
	 * Raw service names, possibly several joined by commas; getAdsServices splits them.
	 */
	private String AdsService=null;
	
	private String bundlevarsion;
	private String packageName=null;
	
	private String SymbolicName = null;
	
	
	private int versionCode=0;
	public String getAdsService() {
		return AdsService;
	}
	/**
	 * Service多个的话后台用,分割
	 */
	public String[] getAdsServices() {
		// Splits on commas, so "a,b" gives {"a","b"}, and String.split drops trailing empty
		// entries, so "a,b," also gives two. Returns null, not an empty array, when no service
		// string is set.
		if (null!=AdsService) {
			return AdsService.split(",");
		}else {
			return null;
		}
		
	}
	public String getAppid() {
		return appid;
	}
	public String getAppname() {
		return appname;
	}
	public String getBindid() {
		return bindid;
	}
	public String getBundlevarsion() {
		return bundlevarsion;
	}
	public String getGroupid() {
		return groupid;
	}
	public String getPlatformname() {
		return platformname;
	}
	public String getSymbolicName() {
		return SymbolicName;
	}
	public int getVersionCode() {
		return versionCode;
	}
	public int getWeight() {
		return weight;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	
	
	
}
