/*
 * Binds the shared internal SQLite open helper base to this app's database file name.
 */
package com.valteza.service.dao;

import android.content.Context;

public class InternalSQLiteOpenHelper extends
		com.valteza.comm.db.InternalSQLiteOpenHelper {

	public final static String DB_NAME = "internalValteza.db";

	public InternalSQLiteOpenHelper(Context context) {
		super(context, DB_NAME);
	}
}
