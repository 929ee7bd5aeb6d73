/*
 * Declares the news operations: fetching the category tree to a given depth, paging documents in a
 * category and the replies under a document, posting a reply, and refreshing all news for a sync
 * task.
 */
package com.valteza.service;

import com.valteza.api.bean.news.NewsReplyResult;
import com.valteza.api.bean.news.ReplyNewsResult;
import com.valteza.api.bean.news.TitleBarItemListResult;
import com.valteza.api.bean.news.TitleBarResult;

public interface NewsService {

	/** 获取新闻根节点 */
	public TitleBarResult getNewsTree(int depth);

	/** 获取新闻 */
	public TitleBarItemListResult getNewsDocumentById(int categoryId,int page,int pageSize);

	/** 获取评论 */
	public NewsReplyResult getNewsDocumentReply(int documentId,int page,int pageSize);

	/** 回帖 */
	public ReplyNewsResult replyNewsDocumentById(int documentId,int parentId,String replycontent);

	/** 刷新全部资数据 */
	public boolean refreshAllNews(int syncTaskId);

}
