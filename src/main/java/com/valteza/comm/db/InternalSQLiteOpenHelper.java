/*
 * OrmLite helper for an app database, named valteza.db unless another name is given, at schema
 * version 2. It uses the same Config-directory context wrapper as DefaultSQLiteOpenHelper.
 * onUpgrade applies version steps in order, and each step adds a column only after
 * checkColumnExists reports it absent, so rerunning a step on a table that already has its columns
 * adds nothing.
 */
package com.valteza.comm.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.valteza.comm.config.Config;

import java.io.File;
import java.io.IOException;

public class InternalSQLiteOpenHelper extends OrmLiteSqliteOpenHelper {

	public InternalSQLiteOpenHelper(Context context) {
		this(context, "valteza.db");
	}

	public InternalSQLiteOpenHelper(Context context, String dbName) {
		// Version 2 is the schema level; raising it makes onUpgrade run once for each version step
		// between the stored version and this one.
		super(contextWrapper(context), dbName, null, 2);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		// Runs one step per version crossed: an upgrade from 1 to 2 gives i = 0 and so case 2. A
		// jump of several versions visits each case in between in order, and a version with no
		// case does nothing.
		for(int i=0;i<newVersion-oldVersion;i++){
			switch(oldVersion+i+1){
			case 2:
				if(!checkColumnExists(db, "SyncTaskInfo","createTime")){
					// The two columns are checked and added separately, so a table that already
					// has one of them gets only the other.
					db.execSQL("ALTER TABLE 'SyncTaskInfo' ADD COLUMN createTime LONG;");
				}
				if(!checkColumnExists(db, "SyncTaskInfo","updateTime")){
					db.execSQL("ALTER TABLE 'SyncTaskInfo' ADD COLUMN updateTime LONG;");
				}
				break;
			}
		}
	}
	
	/**
	 * A zero-row SELECT still returns a cursor whose column names can be checked with
	 * getColumnIndex, which is -1 for an absent column. Any error, such as a missing table, leaves
	 * the result false.
	 */
	protected boolean checkColumnExist1(SQLiteDatabase db,String tableName,String columnName){
		
	    boolean result=false;
	    Cursor cursor = null;
	    try{
	       //只查询表的列信息, 不取数据
	       String sql="SELECT * FROM "+tableName+" LIMIT 0";
	       cursor = db.rawQuery(sql,null);
	       if((cursor!=null)&&(cursor.getColumnIndex(columnName)!=-1)){
	             result = true;
	        }else{
	             result = false;
	        }
	    }catch(Exception e){
	       e.printStackTrace();
	    }finally{
	       if((cursor!=null)&&(!cursor.isClosed())){
	           cursor.close();
	       }
	    }
		    
	    return result;
	}	
	
	protected boolean checkColumnExists(SQLiteDatabase db, String tableName ,String columnName) 
	{ 
	    boolean result = false ; 
	    Cursor cursor = null ; 
	    
	    try
	    { 
	        //在表的建表语句中查找列名
	        String sql="select * from sqlite_master where name = ? and sql like ?" ;
	        // LIKE with % on both sides is a substring test over the stored CREATE statement text,
	        // and SQLite's LIKE ignores ASCII case. ALTER TABLE ADD COLUMN updates that stored
	        // text, so columns added by onUpgrade are found too.
	        cursor = db.rawQuery(sql, new String[]{ tableName ,"%"+columnName+"%" } ); 
	        // Any matching row means true; an unknown table or a failed query gives false.
	        if(null != cursor && cursor.moveToFirst() ) 
	        { 
	            result = true ; 
	        } 
	    } 
	    catch (Exception e)
	    {
	        e.printStackTrace();
	    }
	    finally 
	    { 
	        if((null != cursor) && (!cursor.isClosed()))
	        { 
	            cursor.close();
	        } 
	    } 
	    
	    return result ; 
	} 	
	
	/**
	 * Same path redirection and fallback as DefaultSQLiteOpenHelper's wrapper: the database goes
	 * under Config's directory when that is non-empty and the file can be created there, and to
	 * the default path otherwise.
	 */
	private static Context contextWrapper(Context context) { 
	       
	       return new ContextWrapper(context) { 
	          public File getDatabasePath(String name) { 
	                File path; 
	               
	                  String dir = Config.getInstance().getDatabaseDir();
	                 if(dir!=null&&!"".equals(dir)){
	                          path = new File(Config.getInstance().getDatabaseDir() + File.separator + name);

							  if (!path.getParentFile().exists()) {
								  path.getParentFile().mkdirs();
							  }
	                          if(!path.exists()){
	                                  try{
	                                           path.createNewFile();
	                                   } catch (IOException e) {
	                                           e.printStackTrace();
	                                   } 
	                           }
	                          //如果文件仍未创建成功则使用默认的路径
	                          if(!path.exists()){
	                                   path = super.getDatabasePath(name); 
	                          }
	                  }else{
	                          path = super.getDatabasePath(name); 
	                  } 
	               
	                 return path; 
	          } 
	         
	          public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) { 
	                 SQLiteDatabase result; 
	                 String dir = Config.getInstance().getDatabaseDir();
	                 if(dir!=null&&!"".equals(dir)){
	                           result = SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
	                  }else{
	                           result = super.openOrCreateDatabase(name, mode, factory); 
	                   } 
	                  
	                 return result; 
	           } 
	          
	           @SuppressLint("NewApi")
	          public SQLiteDatabase openOrCreateDatabase(String name, int mode, 
	                          SQLiteDatabase.CursorFactory factory, 
	                          DatabaseErrorHandler errorHandler) { 
	                 SQLiteDatabase result; 
	                 String dir = Config.getInstance().getDatabaseDir();
	                 if(dir!=null&&!"".equals(dir)){
	                           result = SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
	                  }else{
	                           result = super.openOrCreateDatabase(name, mode, factory, errorHandler); 
	                   } 

	                 return result; 
	           } 
	    }; 
	} 

}
