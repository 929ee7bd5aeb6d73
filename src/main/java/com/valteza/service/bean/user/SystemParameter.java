/*
 * Database row for a named setting, looked up by a required unique code, with an optional name,
 * current value and default value.
 */
package com.valteza.service.bean.user;

import com.j256.ormlite.field.DatabaseField;
import com.valteza.comm.db.SimpleBean;

public class SystemParameter extends SimpleBean {
	/**
	 * unique=true makes the column unique, so storing a second row with the same code fails.
	 */
	@DatabaseField(canBeNull = false,unique=true)
	public String code;
	@DatabaseField
	public String name;
	@DatabaseField
	public String value;
	@DatabaseField
	public String defaultValue;
}
