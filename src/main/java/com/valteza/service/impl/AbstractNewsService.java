/*
 * Exposes the NewsService operations by passing each call, with its arguments unchanged, to the
 * shared AbstractNewsApi instance and returning its result as is. The two newInstance factories
 * forward to createInstance, the only place here that builds the concrete subclass, and the
 * Android Context goes up to the user-aware base class.
 */
package com.valteza.service.impl;

import android.content.Context;

import com.valteza.api.bean.news.NewsReplyResult;
import com.valteza.api.bean.news.ReplyNewsResult;
import com.valteza.api.bean.news.TitleBarItemListResult;
import com.valteza.api.bean.news.TitleBarResult;
import com.valteza.api.impl.AbstractNewsApi;
import com.valteza.service.NewsService;

public abstract class AbstractNewsService extends AbstractUserService._UserService implements NewsService {

	/**
	 * Both factories are plain aliases of createInstance; neither caches, so each call yields a
	 * new service object.
	 */
	public static AbstractNewsService newInstance(Context context) {
		return createInstance(context);
	}

	public static AbstractNewsService newInstance_2(Context context) {
		return createInstance(context);
	}

	public AbstractNewsService(Context context) {
		super(context);
	}

	/**
	 * This is the only concrete type created. newInstance returns the same object.
	 */
	public static AbstractNewsService createInstance(Context context) {
		return new _NewsService(context);
	}

	/**
	 * Each override hands its arguments straight to AbstractNewsApi.getInstance() and adds no
	 * checks, caching or user lookup of its own.
	 */
	static class _NewsService extends AbstractNewsService {

		public _NewsService(Context context) {
			super(context);
		}

		@Override
		public TitleBarResult getNewsTree(int parentId) {
			return AbstractNewsApi.getInstance().getNewsTree(parentId);
		}

		@Override
		public TitleBarItemListResult getNewsDocumentById(int categoryId, int currentPage, int pageSize) {
			return AbstractNewsApi.getInstance().getNewsDocumentById(categoryId, currentPage, pageSize);
		}

		@Override
		public NewsReplyResult getNewsDocumentReply(int documentId, int currentPage, int pageSize) {
			return AbstractNewsApi.getInstance().getNewsDocumentReply(documentId, currentPage, pageSize);
		}

		@Override
		public ReplyNewsResult replyNewsDocumentById(int id, int userId, String jsonStr) {
			return AbstractNewsApi.getInstance().replyNewsDocumentById(id, userId, jsonStr);
		}

		@Override
		public boolean refreshAllNews(int parentId) {
			return false;
		}

	}

}
