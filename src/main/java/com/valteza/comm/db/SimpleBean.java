/*
 * Base ORMLite entity with a generated integer id that inserts may also set, plus required
 * creation and update dates.
 */
package com.valteza.comm.db;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

public class SimpleBean {
	@DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
	public int _id;
	@DatabaseField(canBeNull = false)
	public Date createDate;
	@DatabaseField(canBeNull = false)
	public Date updateDate;
}
