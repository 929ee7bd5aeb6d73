/*
 * One user action, stored as a database row and sent as JSON; Gson writes behavior, content and
 * versionName under the names numIndex, addValue and appVersion.
 */
package com.valteza.service.bean.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.valteza.comm.db.SimpleBean;

public class UserBehaviorBean extends SimpleBean {
	
	/**
	 * Has no DatabaseField annotation, so it goes into the JSON but is not stored as a column.
	 */
	@Expose
	public long createTime;
	
	@DatabaseField
	@Expose
	public int userId;
	@DatabaseField
	/**编号**/
	@Expose
	@SerializedName("numIndex")
	public String behavior;
	@DatabaseField
	/**附加值**/
	@Expose
	@SerializedName("addValue")
	public String content;
	
	@DatabaseField
	/**观看时间**/
	@Expose
	@SerializedName("watchTheTime")
	public int watchTheTime;
	
	@DatabaseField
	/**应用版本**/
	@Expose
	@SerializedName("appVersion")
	public String versionName;

	
}
