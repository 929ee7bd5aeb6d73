/*
 * OrmLite helper for defaultValteza.db at version 1. Its context is wrapped so the database file
 * lives under Config's database directory when one is set, and in the app's default location
 * otherwise. onCreate and onUpgrade do nothing; tables can be created on demand by BaseDB.getDao.
 * Config.getInstance must already return a constructed Config before the database is opened.
 */
package com.valteza.comm.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.valteza.comm.config.Config;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class DefaultSQLiteOpenHelper extends OrmLiteSqliteOpenHelper {

	public static final int DB_VERSION = 1;
	public static final String DB_NAME = "defaultValteza.db";

	public DefaultSQLiteOpenHelper(Context context) {
		// Every constructor routes its context through contextWrapper, so all of them get the
		// redirected path.
		super(contextWrapper(context), DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {

	}

	public DefaultSQLiteOpenHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int databaseVersion, int configFileId) {
		super(contextWrapper(context), databaseName, factory, databaseVersion, configFileId);
	}

	public DefaultSQLiteOpenHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int databaseVersion, File configFile) {
		super(contextWrapper(context), databaseName, factory, databaseVersion, configFile);
	}

	public DefaultSQLiteOpenHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int databaseVersion, InputStream stream) {
		super(contextWrapper(context), databaseName, factory, databaseVersion, stream);
	}

	public DefaultSQLiteOpenHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int databaseVersion) {
		super(contextWrapper(context), databaseName, factory, databaseVersion);
	}

	private static Context contextWrapper(Context context) {

		// Overrides the path lookup and both openOrCreateDatabase overloads that open a database
		// by name.
		return new ContextWrapper(context) {
			public File getDatabasePath(String name) {
				File path;

				String dir = Config.getInstance().getDatabaseDir();
				if (dir != null && !"".equals(dir)) {
					// For example, directory d and name defaultValteza.db give
					// d/defaultValteza.db. Missing parent directories are created, and an empty
					// file is made ahead of the open.
					path = new File(Config.getInstance().getDatabaseDir() + File.separator + name);

					if (!path.getParentFile().exists()) {
						path.getParentFile().mkdirs();
					}
					if (!path.exists()) {
						try {
							path.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					//如果文件仍未创建成功则使用默认的路径
					if (!path.exists()) {
						// If the file could not be created, for example because the directory
						// isn't writable, the app's default database path is used instead.
						path = super.getDatabasePath(name);
					}
				} else {
					path = super.getDatabasePath(name);
				}
				return path;
			}

			public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
				SQLiteDatabase result;
				String dir = Config.getInstance().getDatabaseDir();
				if (dir != null && !"".equals(dir)) {
					// With a custom directory the mode and factory arguments are not passed on;
					// the file from getDatabasePath is opened directly.
					result = SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
				} else {
					result = super.openOrCreateDatabase(name, mode, factory);
				}
				return result;
			}

			@SuppressLint("NewApi")
			public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
				SQLiteDatabase result;
				String dir = Config.getInstance().getDatabaseDir();
				if (dir != null && !"".equals(dir)) {
					// Same as the three-argument overload; errorHandler is not passed on either.
					result = SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
				} else {
					result = super.openOrCreateDatabase(name, mode, factory, errorHandler);
				}
				return result;
			}
		};
	}

}
