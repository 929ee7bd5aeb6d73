/*
 * Database row for a search entry: a non-null key, type and associated ID, plus an optional search
 * count.
 */
package com.valteza.service.bean.search;

import com.j256.ormlite.field.DatabaseField;
import com.valteza.comm.db.SimpleBean;

public class SearchBean extends SimpleBean{
	@DatabaseField(canBeNull = false)
	public String key;
	@DatabaseField(canBeNull = false)
	public int type;
	@DatabaseField(canBeNull = false)
	public int associatedId;
	@DatabaseField
	public int searchCounts;
}
