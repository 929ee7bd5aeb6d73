/*
 * Generic ORMLite-backed store for one SimpleBean subclass, given by the Class passed in, covering
 * lookups, paged reads, counts and writes. Each method gets a typed Dao from BaseDB through
 * getDao. Write methods stamp createDate and updateDate before writing. After a write that changes
 * rows, they notify content observers on getUri(). SQL errors are printed and swallowed, so
 * callers get null, an empty list, -1 or false instead of an exception.
 */
package com.valteza.comm.db;

import android.content.Context;
import android.net.Uri;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.Dao.CreateOrUpdateStatus;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class SimpleDB<T extends SimpleBean> extends BaseDB{
	Class<T> clazz;
	public SimpleDB(Context context,Class<T> clazz) {
		super(context);
		this.clazz = clazz;
	}
	public SimpleDB(Context context,OrmLiteSqliteOpenHelper helper,Class<T> clazz) {
		super(context,helper );
		this.clazz = clazz;
	}
	public <D extends Dao<T, ?>> D getDao() throws SQLException {
		return super.getDao(clazz);
	}

	public T queryForDB(int id){
		T item= null;
		try {
			// The Dao is keyed by String, so the int id is converted with String.valueOf before
			// the lookup. A missing row or an SQL error both give null.
			Dao<T,String> dao= this.getDao();
			item = dao.queryForId(String.valueOf(id));
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return item;
	}
	public List<T> queryForDB(T item){
		List<T> data = null;
		try {
			Dao<T,String> dao= this.getDao();
			data = dao.queryForMatching(item);
		} catch (SQLException e) {
			e.printStackTrace();
			data = new ArrayList<T>();
		}
		return data;
	}
	public List<T> queryForDB(long page,long pageSize){
		// Without an order flag, pages are sorted by updateDate descending, so the most recently
		// changed rows come first.
		return queryForDB(page,pageSize,false);
	}
	public List<T> queryForDB(long page,long pageSize,boolean asc){
		List<T> data = null;
		try {
			Dao<T,String> dao= this.getDao();
			QueryBuilder<T, String> qb = dao.queryBuilder();
			// Pages start at 1. For example, page 3 with pageSize 20 skips (3-1)*20 = 40 rows and
			// returns rows 41 to 60 in updateDate order.
			data = qb.offset((page - 1) * pageSize)
			.orderBy("updateDate", asc).limit(pageSize).query();
		} catch (SQLException e) {
			e.printStackTrace();
			data = new ArrayList<T>();
		}
		return data;
	}
	public long count(){
		// -1 stays only when the count fails, which tells it apart from an empty table (0).
		long num = -1;
		try {
			Dao<T,String> dao= this.getDao();
			num = dao.countOf();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return num;
	}
	public int createForDB(T t){
		// Both stamps share one Date, and any createDate already on the bean is overwritten.
		t.createDate = new Date();
		t.updateDate = t.createDate;
		try {
			Dao<T,String> dao= this.getDao();
			int n = dao.create(t);
			if(n>0){
				// Observers are told only when the insert reports at least one row. A zero count
				// falls through to -1.
				context.getContentResolver().notifyChange(getUri(), null);
				// Returns _id as it stands on the bean after create.
				return t._id;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return -1;
	}
	public void deleteForDB(Collection<T> list){
		try {
			Dao<T,String> dao= this.getDao();
			int n = dao.delete(list);
			if(n>0){
				context.getContentResolver().notifyChange(getUri(), null);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 更新数据库
	 * @param t
	 * @return
	 */
	public boolean updataForDB(T t){
		// The stamp is set before the update so the stored row carries the new time, even if the
		// update changes no row.
		t.updateDate = new Date();
		try {
			Dao<T,String> dao= this.getDao();
			int n = dao.update(t);
			if(n>0){
				context.getContentResolver().notifyChange(getUri(), null);
				return true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * 保存
	 * @param t
	 * @return
	 */
	public boolean saveForDB(T t){
		t.updateDate = new Date();
		// An existing createDate is kept, so a row that already exists keeps its first creation
		// time and a new row gets the same time as updateDate.
		if(t.createDate == null){
			t.createDate = t.updateDate;
		}
		try {
			Dao<T,String> dao= this.getDao();
			CreateOrUpdateStatus status = dao.createOrUpdate(t);
			// Zero changed lines counts as failure and sends no notification.
			if(status.getNumLinesChanged()>0){
				context.getContentResolver().notifyChange(getUri(), null);
				return true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}
	public Uri getUri(){
		// The URI is built from the runtime class name, so each subclass has its own URI, and
		// observers must register with exactly that URI.
		return Uri.parse("content://valteza/" + getClass().getName());
	}
}
