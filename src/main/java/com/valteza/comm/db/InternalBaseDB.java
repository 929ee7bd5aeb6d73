package com.valteza.comm.db;

import android.content.Context;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.valteza.comm.R;

/**
 * 内部数据库操作类，使用internal_open_helper_classname指定的InternalSQLiteOpenHelper（默认为comm的）
 */
public class InternalBaseDB extends BaseDB {

	public InternalBaseDB(Context context) {
		super(context, createHelper(context));
	}

	private static OrmLiteSqliteOpenHelper createHelper(Context context) {
		try {
			String className = context.getString(R.string.internal_open_helper_classname);
			return (OrmLiteSqliteOpenHelper) Class.forName(className).getConstructor(Context.class).newInstance(context);
		} catch (Exception e) {
			return new InternalSQLiteOpenHelper(context);
		}
	}
}
