/*
 * Database row for a user profile: only userId is declared non-null, and the rest are optional
 * columns for account, contact, session, message count, picture URL, service phone and integral
 * total.
 */
package com.valteza.service.bean.user;

import com.j256.ormlite.field.DatabaseField;
import com.valteza.comm.db.SimpleBean;

public class UserBean extends SimpleBean {
	/**用户Id**/
	@DatabaseField(canBeNull = false)
	public int userId;
	@DatabaseField
	public String userName;
	@DatabaseField
	public int userType;
	@DatabaseField
	public String name;
	@DatabaseField
	public String mobile;  
	@DatabaseField
	public int sex;  
	@DatabaseField
	public String passWord;  
	@DatabaseField
	public String sessionId; 
	@DatabaseField
	public String unit;
	@DatabaseField
	public String email;
	@DatabaseField
	public int messageCount;
	@DatabaseField
	public String picUrl;
	@DatabaseField
	public String servicePhone;
	@DatabaseField
	public int totalIntegral;
}
