/*
 * ORMLite table Download: one row per download, with a generated id, a required url and
 * destination path, plus state, file size, progress and title.
 */
package com.valteza.comm.test.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Download")
public class Download {
	@DatabaseField(generatedId = true)
	public int _id;
	@DatabaseField(canBeNull = false)
	public String url;
	@DatabaseField(canBeNull = false)
	public String destPath;
	@DatabaseField
	public int state;
	@DatabaseField
	public long fileSize;
	@DatabaseField
	public int progress;
	@DatabaseField
	public String title;
}
