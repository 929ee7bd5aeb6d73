/*
 * Keeps per-user search history keyed by search text and type, with a use count and a last-use
 * date for each key. save and deleteHistory notify observers of the content URI only when rows
 * were written. getSearchHistory returns the most recently used keys first.
 */
package com.valteza.service.dao;

import android.content.Context;
import android.net.Uri;

import com.j256.ormlite.dao.Dao;
import com.valteza.comm.db.SimpleDB;
import com.valteza.service.bean.search.SearchBean;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SearchDao extends SimpleDB<SearchBean> {

	public static final Uri URI = Uri.parse("content://valteza_search_history/");

	public SearchDao(Context context) {
		super(context, SearchBean.class);
	}

	@Override
	public Uri getUri() {
		return URI;
	}

	public void save(int type, String key, int userId) {

		try {
			int counts = 0;
			Dao<SearchBean, String> dao = this.getDao(SearchBean.class);
			List<SearchBean> searchBeans = dao.queryBuilder().where()
					.eq("key", key).and().eq("type", type).and().eq("associatedId", userId)
					.query();
			// A repeated search bumps searchCounts and updateDate on every matching row instead of
			// adding a row. A first search creates a row with count 1 and equal create and update
			// dates.
			if (searchBeans != null && searchBeans.size() > 0) {
				for (SearchBean bean : searchBeans) {
					bean.updateDate = new Date();
					bean.searchCounts++;
					counts += dao.update(bean);
				}
			} else {
				SearchBean bean = new SearchBean();
				bean.key = key;
				bean.searchCounts = 1;
				bean.type = type;
				bean.associatedId = userId;
				bean.createDate = new Date();
				bean.updateDate = bean.createDate;
				counts += dao.create(bean);
			}
			// counts sums the rows reported by update or create, so observers are told only when
			// something was written.
			if (counts > 0) {
				context.getContentResolver().notifyChange(getUri(), null);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	public List<SearchBean> getSearchHistory(int type,int userId, int size) {
		try {
			Dao<SearchBean, String> dao = this.getDao(SearchBean.class);
			List<SearchBean> searchBeans = dao.queryBuilder().orderBy("updateDate", false)
					.where().eq("type", type).and()
					.eq("associatedId", userId).query();
			if (searchBeans != null) {
				// Only the first size entries are kept, so with 10 stored and size 3 the three
				// newest are returned. A negative size always yields an empty list.
				if (searchBeans.size() > size) {
					List<SearchBean> list = new ArrayList<SearchBean>();
					for (int i = 0; i < size; i++) {
						list.add(searchBeans.get(i));
					}
					return list;
				}
			}
			return searchBeans;

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}


	public void deleteHistory(int type,int userId) {
		try {
			int counts = 0;
			Dao<SearchBean, String> dao = this.getDao(SearchBean.class);
			List<SearchBean> searchBeans = dao.queryBuilder()
					.orderBy("updateDate", false).where().eq("type", type).and().eq("associatedId", userId)
					.query();
			// The matching rows are fetched first and then deleted as a list, and the ordering
			// plays no part here.
			counts = dao.delete(searchBeans);
			if (counts > 0) {
				context.getContentResolver().notifyChange(getUri(), null);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}
}
