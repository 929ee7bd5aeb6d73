/*
 * Client-side calls for news: the category tree under a parent id, paged documents in a list,
 * paged replies to a document, and posting a reply. getInstance lazily creates the nested
 * _NewsApi, which stores itself in the static clientApi field through the inherited constructor.
 * Each method resolves its action path with getFullUrl and sends named parameters through
 * HttpHelper's builder, which maps the response to a result bean. Both paged reads replace a page
 * size of 1 or less with 10 before sending.
 */
package com.valteza.api.impl;

import com.valteza.api.NewsApi;
import com.valteza.api.bean.news.NewsReplyResult;
import com.valteza.api.bean.news.ReplyNewsResult;
import com.valteza.api.bean.news.TitleBarItemListResult;
import com.valteza.api.bean.news.TitleBarResult;
import com.valteza.comm.net.HttpHelper;

public abstract class AbstractNewsApi extends AbstractApi implements NewsApi {
    /**
     * Set by the constructor, so any AbstractNewsApi subclass constructed later replaces the
     * shared instance.
     */
    private static NewsApi clientApi = null;

    protected AbstractNewsApi() {
        clientApi = this;
    }

    public static NewsApi getInstance() {
        // On the first call this returns the freshly built object, which its constructor has also
        // stored; later calls return the stored one.
        return clientApi == null ? new AbstractNewsApi._NewsApi() : clientApi;
    }

    public static class _NewsApi extends AbstractNewsApi {
        /**
         * Page size substituted when a caller asks for 1 or fewer items per page.
         */
        static final int DEFAULT_PAGESIZE = 10;
        public static final String URL_GETNEWSTREE = "/mlearning/RsSrvAction!getNewsTree.action";
        public static final String URL_GETNEWSTREE_ID = "parentId";
        public static final String URL_GETNEWSDOCUMENT = "/mlearning/RsSrvAction!getNewsDocumentById.action";
        public static final String URL_GETNEWSDOCUMENT_ID = "queryInfo.id";
        public static final String URL_GETNEWSDOCUMENT_CURRENTPAGE = "pager.currentPage";
        public static final String URL_GETNEWSDOCUMENT_PAGESIZE = "pager.pageSize";

        public static final String URL_GETNEWSDOCUMENTREPLY = "/mlearning/RsSrvAction!getNewsDocumentReply.action";
        public static final String URL_GETNEWSDOCUMENTREPLY_ID = "queryInfo.id";
        public static final String URL_GETNEWSDOCUMENTREPLY_CURRENTPAGE = "pager.currentPage";
        /**
         * The page-size key uses the cpager prefix while the current-page key uses pager; each
         * name is sent exactly as written here.
         */
        public static final String URL_GETNEWSDOCUMENTREPLY_PAGESIZE = "cpager.pageSize";

        public static final String URL_REPLYNEWSDOCUMENT = "/mlearning/RsSrvAction!replyNewsDocumentById.action";
        public static final String URL_REPLYNEWSDOCUMENT_ID = "queryInfo.id";
        public static final String URL_REPLYNEWSDOCUMENT_USERID = "authUserData.id";
        public static final String URL_REPLYNEWSDOCUMENT_JSONSTR = "jsonStr";


        @Override
        public TitleBarResult getNewsTree(int parentId) {
            TitleBarResult result = HttpHelper.getInstance()
                    .build(getFullUrl(URL_GETNEWSTREE))
                    .addVariable(URL_GETNEWSTREE_ID, parentId)
                    .get(TitleBarResult.class);
            return result;
        }

        @Override
        public TitleBarItemListResult getNewsDocumentById(int listId, int currentPage, int pageSize) {
            TitleBarItemListResult result = null;
            // Values of 1 or less are replaced, so a page size of 1 cannot be requested: 0 and 1
            // both become 10, while 2 stays 2.
            if(pageSize <= 1) {
                pageSize = DEFAULT_PAGESIZE;
            }
            result = HttpHelper.getInstance()
                    .build(getFullUrl(URL_GETNEWSDOCUMENT))
                    .addVariable(URL_GETNEWSDOCUMENT_ID, listId)
                    .addVariable(URL_GETNEWSDOCUMENT_CURRENTPAGE, currentPage)
                    .addVariable(URL_GETNEWSDOCUMENT_PAGESIZE, pageSize)
                    .get(TitleBarItemListResult.class);
            return result;
        }

        @Override
        public NewsReplyResult getNewsDocumentReply(int documentId, int currentPage, int pageSize) {
            NewsReplyResult result = null;

            // Same substitution as for documents: 0 and 1 both become 10.
            if(pageSize <= 1) {
                pageSize = DEFAULT_PAGESIZE;
            }

            result = HttpHelper.getInstance()
                    .build(getFullUrl(URL_GETNEWSDOCUMENTREPLY))
                    .addVariable(URL_GETNEWSDOCUMENTREPLY_ID, documentId)
                    .addVariable(URL_GETNEWSDOCUMENTREPLY_CURRENTPAGE, currentPage)
                    .addVariable(URL_GETNEWSDOCUMENTREPLY_PAGESIZE, pageSize)
                    .get(NewsReplyResult.class);
            return result;
        }

        @Override
        public ReplyNewsResult replyNewsDocumentById(int documentId, int userId, String jsonStr) {
            ReplyNewsResult result = null;

            // The reply JSON goes through the builder as an ordinary named parameter, unlike
            // submitExam, which posts its JSON as a form body.
            result = HttpHelper.getInstance()
                    .build(getFullUrl(URL_REPLYNEWSDOCUMENT))
                    .addVariable(URL_REPLYNEWSDOCUMENT_ID, documentId)
                    .addVariable(URL_REPLYNEWSDOCUMENT_USERID, userId)
                    .addVariable(URL_REPLYNEWSDOCUMENT_JSONSTR, jsonStr)
                    .get(ReplyNewsResult.class);
            return result;
        }
    }
}
