/*
 * Holds an OrmLite open helper, either borrowed from OpenHelperManager or supplied by the caller.
 * It hands out DAOs whose tables are created on demand, and on close releases the helper in the
 * way that matches where it came from.
 */
package com.valteza.comm.db;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * 基本数据库操作类
 */
public class BaseDB {
	protected OrmLiteSqliteOpenHelper ormLiteSqliteOpenHelper;
	protected Context context;
	private boolean fromManager;

	public <D extends Dao<T, ?>, T> D getDao(Class<T> type) throws SQLException {
		// Creates the table for type if it is absent, so the DAO is usable without any schema
		// setup in the helper's onCreate.
		TableUtils.createTableIfNotExists(ormLiteSqliteOpenHelper.getConnectionSource(), type);
		return ormLiteSqliteOpenHelper.getDao(type);
	}

	/**
	 * 默认构造函数
	 * 
	 * @param context
	 */
	public BaseDB(Context context) {
		ormLiteSqliteOpenHelper = OpenHelperManager.getHelper(context);
		this.context = context;
		fromManager = true;
	}

	public BaseDB(Context context,OrmLiteSqliteOpenHelper ormLiteSqliteOpenHelper){
		this.ormLiteSqliteOpenHelper = ormLiteSqliteOpenHelper;
		this.context = context;
	}

	public void close() {
		// Helpers from the manager are released back to OpenHelperManager rather than closed; a
		// supplied helper is closed outright.
		if (fromManager) {
			OpenHelperManager.releaseHelper();
		} else {
			ormLiteSqliteOpenHelper.close();
		}
	}
	
	public OrmLiteSqliteOpenHelper getOrmLiteSqliteOpenHelper() {
		return ormLiteSqliteOpenHelper;
	}
}
