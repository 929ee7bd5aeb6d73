/*
 * Declares the news calls: a title-bar tree by id, a paged document list and paged replies for a
 * document id, and sending reply text to a document.
 */
package com.valteza.api;

import com.valteza.api.bean.news.NewsReplyResult;
import com.valteza.api.bean.news.ReplyNewsResult;
import com.valteza.api.bean.news.TitleBarItemListResult;
import com.valteza.api.bean.news.TitleBarResult;

public interface NewsApi {

	public TitleBarResult getNewsTree(int treeId);

	public TitleBarItemListResult getNewsDocumentById(int docId, int pageId, int pageSize);

	public NewsReplyResult getNewsDocumentReply(int docId, int pageId, int pageSize);

	public ReplyNewsResult replyNewsDocumentById(int docId, int pageId, String docContent);
}
