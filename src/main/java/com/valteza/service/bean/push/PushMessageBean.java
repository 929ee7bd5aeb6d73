/*
 * Database row for one push notification: a non-null notification ID, associated ID, type and
 * content, plus an optional title, courseware ID and read and opened flags, which start false.
 */
package com.valteza.service.bean.push;

import com.j256.ormlite.field.DatabaseField;
import com.valteza.comm.db.SimpleBean;

public class PushMessageBean extends SimpleBean{
	/**推送通知ID**/
	@DatabaseField(canBeNull = false) 
	public int notifactionId;
	@DatabaseField(canBeNull = false)
	public int associatedId;
	/**是否已读**/
	@DatabaseField
	public boolean isRead;
	/**是否已打开**/
	@DatabaseField
	public boolean isOpen;
	/**打开的类型**/
	@DatabaseField(canBeNull = false)
	public int type;
	/**通知内容**/
	@DatabaseField(canBeNull = false)
	public String content;
	/**标题**/
	@DatabaseField
	public String title;
	
	@DatabaseField
	public int coursewareId;
}
