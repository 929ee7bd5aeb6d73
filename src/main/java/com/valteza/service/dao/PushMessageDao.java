/*
 * Reads push messages for an associated id. It supports lookup by notification id, paged lists by
 * type, and total and unread counts by type. getUri exposes a fixed content URI for these
 * messages.
 */
package com.valteza.service.dao;

import android.content.Context;
import android.net.Uri;

import com.j256.ormlite.dao.Dao;
import com.valteza.comm.db.SimpleDB;
import com.valteza.service.bean.push.PushMessageBean;

import java.sql.SQLException;
import java.util.List;

public class PushMessageDao extends SimpleDB<PushMessageBean> {

	public static final Uri URI = Uri.parse("content://valteza_push_message/");

	public PushMessageDao(Context context) {
		super(context, PushMessageBean.class);
	}

	@Override
	public Uri getUri() {
		return URI;
	}

	public PushMessageBean getDataById(int associatedId, int notifactionId) {
		try {
			Dao<PushMessageBean, String> dao = this.getDao(PushMessageBean.class);
			// Ordering by updateDate descending makes the first element the most recently updated
			// match when several rows share both ids.
			List<PushMessageBean> list = dao
			.queryBuilder()
			.orderBy("updateDate", false)
			.where().eq("associatedId", associatedId).and().eq("notifactionId", notifactionId)
			.query();
			
			if(list==null ||list.size()<=0){
				return null;
			}
			return list.get(0);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
		
	}

	public List<PushMessageBean> getDataByType(int type, int associatedId, long page,
			long pageSize) {
		List<PushMessageBean> searchBeans = null;
		try {
			Dao<PushMessageBean, String> dao = this.getDao(PushMessageBean.class);
			// Pages start at 1: page 3 with pageSize 20 skips 40 rows and returns rows 41 to 60,
			// newest createDate first. Null is returned if the query throws.
			searchBeans = dao
					.queryBuilder()
					.offset((page - 1) * pageSize)
					.orderBy("createDate", false)
					.limit(pageSize)
					.where().eq("type", type).and().eq("associatedId", associatedId).query();

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return searchBeans;
	}

	public long countsByType(int type, int associatedId) {
		long counts = 0;
		Dao<PushMessageBean, String> dao;
		try {
			dao = this.getDao(PushMessageBean.class);
			// Every message of the type for that id is counted, read or not, and 0 is also the
			// error result.
			counts = dao.queryBuilder().where().eq("type", type).and().eq("associatedId", associatedId)
					.countOf();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return counts;
	}


	/**
	 * 统计没有读过的消息数量.
	 */
	public long countsOfUnreadMessage(int type, int associatedId) {
		long counts = 0;
		Dao<PushMessageBean, String> dao;
		try {
			dao = this.getDao(PushMessageBean.class);
			// Adding isRead false narrows the countsByType filter to unread messages.
			counts = dao.queryBuilder().where().eq("type", type).and()
					.eq("associatedId", associatedId).and().eq("isRead", false)
					.countOf();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return counts;
	}
        
}
