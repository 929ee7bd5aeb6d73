/*
 * ORMLite table holding name, type and memo for a URL. The url column is required and unique, so
 * there is one row per URL.
 */
package com.valteza.comm.test.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "DownloadRelevantInfo")
public class DownloadRelevantInfo {
	@DatabaseField(generatedId = true)
	public int _id;
	@DatabaseField(canBeNull = false, unique = true)
	public String url;
	@DatabaseField
	public String name;
	@DatabaseField
	public String type;
	@DatabaseField
	public String memo;
}
