/*
 * Records, lists and clears search keywords per search type for the current user, persisting them
 * through a SearchDao built from the service's Context. Each call delegates to the DAO with
 * getUserId() added.
 */
package com.valteza.service.impl;

import android.content.Context;

import com.valteza.service.SearchService;
import com.valteza.service.bean.search.SearchBean;
import com.valteza.service.dao.SearchDao;

import java.util.List;

public abstract class AbstractSearchService extends AbstractUserService._UserService implements SearchService {

	public static AbstractSearchService newInstance(Context context) {
		return createInstance(context);
	}

	public static AbstractSearchService newInstance_2(Context context) {
		return createInstance(context);
	}

	public AbstractSearchService(Context context) {
		super(context);
	}

	public static AbstractSearchService createInstance(Context context) {
		return new _SearchService(context);
	}

	static class _SearchService extends AbstractSearchService {

		public _SearchService(Context context) {
			super(context);
			searchDao = new SearchDao(context);
		}

		SearchDao searchDao;

		@Override
		public void save(int type, String key) {
			searchDao.save(type, key, getUserId());
		}

		@Override
		public List<SearchBean> getSearchHistory(int type) {
			// Listing is limited to 6 entries for the given type and user.
			return searchDao.getSearchHistory(type, getUserId(), 6);
		}

		@Override
		public void deleteHistory(int type) {
			// Clears only the current user's history for this type.
			searchDao.deleteHistory(type, getUserId());
		}
	}

}
