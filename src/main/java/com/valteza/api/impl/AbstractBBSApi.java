/*
 * Builds client calls to a bulletin-board service: each method turns its arguments into named form
 * variables for one server path and returns the reply as a typed result object. The abstract class
 * keeps one shared BBSApi that getInstance creates on first use. The nested _BBSApi does the real
 * work. Most methods go through HttpHelper's builder, adding the path (via getFullUrl from
 * AbstractApi), then variables, then calling get with the result class. uploadAtts alone builds an
 * Apache HttpClient multipart POST itself and parses the JSON body with Gson.
 */
package com.valteza.api.impl;

import com.google.gson.Gson;
import com.valteza.api.BBSApi;
import com.valteza.api.bean.Result;
import com.valteza.api.bean.bbs.CollectResult;
import com.valteza.api.bean.bbs.ColumnListResult;
import com.valteza.api.bean.bbs.PostListResult;
import com.valteza.api.bean.bbs.PostResult;
import com.valteza.api.bean.bbs.ReplyListResult;
import com.valteza.api.bean.bbs.UploadAttsResult;
import com.valteza.comm.net.HttpHelper;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public abstract class AbstractBBSApi extends AbstractApi implements BBSApi{
	
	/**
	 * Holds the single shared instance; it stays null until some subclass constructor runs, and
	 * each later construction overwrites it.
	 */
	private static BBSApi clientApi = null;
	
	/**
	 * Any subclass created, from getInstance or elsewhere, becomes the instance that getInstance
	 * returns from then on.
	 */
	protected AbstractBBSApi(){
		clientApi = this;
	}
	
	/**
	 * Lazily creates a _BBSApi on the first call and returns the stored instance on every call;
	 * there is no locking around the null check.
	 */
	public static BBSApi getInstance(){
		if(clientApi == null){
			// the constructor registers the new instance as clientApi
			new _BBSApi();
		}
		return clientApi;
	}
	
	/**
	 * Pairs each server action path (the URL_X constants) with the form variable names it expects
	 * (URL_X_FIELD), then implements every BBSApi call by filling those variables.
	 */
	static class _BBSApi extends AbstractBBSApi{

		/**
		 * Keys such as "authUserData.id" and "Pager.currentPage" recur under several groups; each
		 * group keeps its own copy so one endpoint's key can change without touching the others.
		 */
		public static final String URL_SEARCH = "/mlearning/RsSrvAction!getBbsCardInfoByCount.action";
		public static final String URL_SEARCH_PAGE = "Pager.currentPage";
		public static final String URL_SEARCH_PAGESIZE = "Pager.pageSize";
		public static final String URL_SEARCH_KEY = "bbsCardData.content";
		
		public static final String URL_POST = "/mlearning/RsSrvAction!releaseBbsCard.action";
		public static final String URL_POST_TITLE = "bbsCardData.title";
		public static final String URL_POST_CONTENT = "bbsCardData.content";
		public static final String URL_POST_ID = "bbsCardData.classifyId";
		public static final String URL_POST_USERID = "authUserData.id";
		public static final String URL_POST_ATTRIDS = "bbsCardData.attrIds";
		
		public static final String URL_GETPOST = "/mlearning/RsSrvAction!getBbsCardInfoById.action";
		public static final String URL_GETPOST_ID = "bbsCardData.id";
		
		public static final String URL_ADDCOLUMN = "/mlearning/RsSrvAction!saveBbsClassify.action";
		public static final String URL_ADDCOLUMN_NAME = "bbsClassifyData.name";
		public static final String URL_ADDCOLUMN_PARENTID = "bbsClassifyData.parentId";
		public static final String URL_ADDCOLUMN_USERID = "authUserData.id";
		
		public static final String URL_MODIFYPOST = "/mlearning/RsSrvAction!updateBbsCard.action";
		public static final String URL_MODIFYPOST_TITLE = "bbsCardData.title";
		public static final String URL_MODIFYPOST_CONTENT = "bbsCardData.content";
		public static final String URL_MODIFYPOST_ID = "bbsCardData.id";
		public static final String URL_MODIFYPOST_ATTRIDS = "bbsCardData.attrIds";
		public static final String URL_MODIFYPOST_USERID = "authUserData.id";
		
		public static final String URL_GETCOLUMN = "/mlearning/RsSrvAction!getBbsClassifyPager.action";
		public static final String URL_GETCOLUMN_PAGE = "Pager.currentPage";
		public static final String URL_GETCOLUMN_PAGESIZE = "Pager.pageSize";
		public static final String URL_GETCOLUMN_USERID = "authUserData.id";
		public static final String URL_GETCOLUMN_ID = "bbsClassifyData.id";
		
		public static final String URL_GETPOSTS = "/mlearning/RsSrvAction!getBbsCardInfoByClassifyId.action";
		public static final String URL_GETPOSTS_PAGE = "Pager.currentPage";
		public static final String URL_GETPOSTS_PAGESIZE = "Pager.pageSize";
		public static final String URL_GETPOSTS_ID = "bbsClassifyData.id";
		public static final String URL_GETPOSTS_USERID = "authUserData.id";
		
		public static final String URL_GETREPLY = "/mlearning/RsSrvAction!bbsCardReply.action";
		public static final String URL_GETREPLY_ID = "bbsCardData.id";
		public static final String URL_GETREPLY_PAGE = "Pager.currentPage";
		public static final String URL_GETREPLY_PAGESIZE = "Pager.pageSize";
		
		public static final String URL_REPLY = "/mlearning/RsSrvAction!addBbsCardReply.action";
		public static final String URL_REPLY_ID = "bbsCardReplyData.cardId";
		public static final String URL_REPLY_CONTENT = "bbsCardReplyData.replyContent";
		public static final String URL_REPLY_ATTRIDS = "bbsCardReplyData.attrIds";
		public static final String URL_REPLY_USERID = "authUserData.id";
		
		public static final String URL_UPLOADATT = "/mlearning/RsSrvAction!uploadBbsAttrs.action";
		/**
		 * In the multipart upload, each file goes under "upload" and is followed by its display
		 * name under "memo", so the two parts stay paired by order.
		 */
		public static final String URL_UPLOADATT_NAME = "memo";
		public static final String URL_UPLOADATT_FILE = "upload";
		public static final String URL_UPLOADATT_USERID = "authUserData.id";
		
		public static final String URL_CANCELCOLLECT = "/mlearning/RsSrvAction!delUserBbsCardCollectFocus.action";
		public static final String URL_CANCELCOLLECT_TYPE = "bbsCollectFocusData.objectType";
		public static final String URL_CANCELCOLLECT_ID = "bbsCollectFocusData.objectId";
		public static final String URL_CANCELCOLLECT_USERID = "authUserData.id";
		public static final String URL_CANCELCOLLECT_AT = "bbsCollectFocusData.aYo";
		
		public static final String URL_COLLECT = "/mlearning/RsSrvAction!addUserBbsCardCollectFocus.action";
		public static final String URL_COLLECT_TYPE = "bbsCollectFocusData.objectType";
		public static final String URL_COLLECT_ID = "bbsCollectFocusData.objectId";
		public static final String URL_COLLECT_USERID = "authUserData.id";
		public static final String URL_COLLECT_AT = "bbsCollectFocusData.aYo";
		
		public static final String URL_ATTENTIONCOLUMN = "/mlearning/RsSrvAction!getConcernAboutMeColumn.action";
		public static final String URL_ATTENTIONCOLUMN_USERID = "authUserData.id";
		public static final String URL_ATTENTIONCOLUMN_PAGE = "Pager.currentPage";
		public static final String URL_ATTENTIONCOLUMN_PAGESIZE = "Pager.pageSize";
		
		public static final String URL_GETCOLLECT = "/mlearning/RsSrvAction!getUserBbsCardRelatedToMe.action";
		/**
		 * This key is spelled with a capital first letter, unlike the dotted keys used elsewhere,
		 * and is sent exactly as written.
		 */
		public static final String URL_GETCOLLECT_TYPE = "Type";
		public static final String URL_GETCOLLECT_USERID = "authUserData.id";
		public static final String URL_GETCOLLECT_PAGE = "Pager.currentPage";
		public static final String URL_GETCOLLECT_PAGESIZE = "Pager.pageSize";
		
		public static final String URL_GETPOSTCOLUMNS = "/mlearning/RsSrvAction!getBbsClassify.action";
		public static final String URL_GETPOSTCOLUMNS_ID = "parentId";
		
		@Override
		public ColumnListResult getColumn(int parentId, int page,
				int pageSize, int userId) {
			// Sends the parent column id and paging values, and the user id only when one is
			// given, then asks the builder for a ColumnListResult.
			HttpHelper.Builder builder = HttpHelper.getInstance().build(getFullUrl(URL_GETCOLUMN));
			builder.addVariable(URL_GETCOLUMN_ID, parentId)
					.addVariable(URL_GETCOLUMN_PAGE, page)
					.addVariable(URL_GETCOLUMN_PAGESIZE, pageSize);
			// A userId of -1 means "no user", so the authUserData.id variable is left out of the
			// request entirely rather than sent as -1.
			if(userId != -1){
				builder.addVariable(URL_GETCOLUMN_USERID, userId);
			}
			return builder.get(ColumnListResult.class);
		}
		
		@Override
		public PostListResult getPost(int columnId, int page,
				int pageSize, int userId) {
			// Same shape as getColumn, but it lists the posts of one column and uses -1 as the "no
			// user" value in the same way.
			HttpHelper.Builder builder = HttpHelper.getInstance().build(getFullUrl(URL_GETPOSTS));
			builder.addVariable(URL_GETPOSTS_ID, columnId)
				.addVariable(URL_GETPOSTS_PAGE, page)
				.addVariable(URL_GETPOSTS_PAGESIZE, pageSize);
			if(userId != -1){
				builder.addVariable(URL_GETPOSTS_USERID, userId);
			}
			return builder.get(PostListResult.class);
		}
		
		@Override
		public PostListResult search(String key, int page,
				int pageSize) {
			// Sends the search text as bbsCardData.content, together with the page number and
			// size; no user id is sent.
			return HttpHelper.getInstance().build(getFullUrl(URL_SEARCH))
					.addVariable(URL_SEARCH_KEY, key)
					.addVariable(URL_SEARCH_PAGE, page)
					.addVariable(URL_SEARCH_PAGESIZE, pageSize)
					.get(PostListResult.class);
		}

		@Override
		public PostResult post(int columnId, String title,
				String content, int[] attIds, int userId) {
			// Creates a post in the given column; title, content and user id are always sent, and
			// attachment ids only when there are any.
			HttpHelper.Builder builder = HttpHelper.getInstance().build(getFullUrl(URL_POST));
			builder.addVariable(URL_POST_ID, columnId)
					.addVariable(URL_POST_TITLE, title)
					.addVariable(URL_POST_CONTENT, content)
					.addVariable(URL_POST_USERID, userId);
			// A null or empty attIds array skips the parameter. Otherwise the ids are joined with
			// commas: for {4, 9} the loop builds "4,9," and the substring step trims it to "4,9".
			if(attIds != null && attIds.length > 0){
				String ids = "";
				for(int id:attIds){
					ids += id+",";
				}
				// The array is known to be non-empty here, so the string ends in a comma and is at
				// least two characters long, which keeps length()-1 valid.
				ids = ids.substring(0, ids.length()-1);
				builder.addVariable(URL_POST_ATTRIDS, ids);
				
			}
			// Both cache switches on the builder are set to false for this write, while the read
			// methods leave the builder's settings as they are.
			return builder.cache(false).UseCache(false).get(PostResult.class);
		}

		@Override
		public PostResult modifyPost(int postId, String title,
				String content, int[] attIds, int userId) {
			// Mirrors post, except the post is identified by its own id (bbsCardData.id) instead
			// of a column id. The attachment list is joined the same way.
			HttpHelper.Builder builder = HttpHelper.getInstance().build(getFullUrl(URL_MODIFYPOST));
			builder.addVariable(URL_MODIFYPOST_ID, postId)
					.addVariable(URL_MODIFYPOST_TITLE, title)
					.addVariable(URL_MODIFYPOST_CONTENT, content)
					.addVariable(URL_MODIFYPOST_USERID, userId);
			if(attIds != null && attIds.length > 0){
				String ids = "";
				for(int id:attIds){
					ids += id+",";
				}
				ids = ids.substring(0, ids.length()-1);
				builder.addVariable(URL_MODIFYPOST_ATTRIDS, ids);
			}
			return builder.cache(false).UseCache(false).get(PostResult.class);
		}

		@Override
		public PostResult getPost(int postId) {
			// Fetches one post by id; only the id is sent.
			return HttpHelper.getInstance().build(getFullUrl(URL_GETPOST))
					.addVariable(URL_GETPOST_ID, postId).get(PostResult.class);
		}

		@Override
		public ReplyListResult getReply(int postId, int page,
				int pageSize) {
			// Pages through the replies of one post; the post id goes under bbsCardData.id.
			return HttpHelper.getInstance().build(getFullUrl(URL_GETREPLY))
					.addVariable(URL_GETREPLY_ID, postId)
					.addVariable(URL_GETREPLY_PAGE, page)
					.addVariable(URL_GETREPLY_PAGESIZE, pageSize).get(ReplyListResult.class);
		}

		@Override
		public Result reply(int postId, String content, int[] attIds,
				int userId) {
			// Adds a reply to the post given by postId. Its optional attachment ids are
			// comma-joined as in post, under the reply's own attrIds key.
			HttpHelper.Builder builder = HttpHelper.getInstance().build(getFullUrl(URL_REPLY));
			builder.addVariable(URL_REPLY_ID, postId)
					.addVariable(URL_REPLY_CONTENT, content)
					.addVariable(URL_REPLY_USERID, userId);
			if(attIds != null && attIds.length > 0){
				String ids = "";
				for(int id:attIds){
					ids += id+",";
				}
				ids = ids.substring(0, ids.length()-1);
				builder.addVariable(URL_REPLY_ATTRIDS, ids);
			}
			return builder.cache(false).UseCache(false).get(Result.class);
		}
		
		/**
		 * Uploads files in one multipart POST, sending the user id followed by a file part and a
		 * name part for each index. The result is null unless the server answers 200.
		 */
		@Override
		public UploadAttsResult uploadAtts(String[] paths, String[] names, int userId) {
			UploadAttsResult result = null;
			MultipartEntity multipartEntity = null;
			HttpClient httpClient = null;
			try {
				multipartEntity = new MultipartEntity();
				multipartEntity.addPart(URL_UPLOADATT_USERID, new StringBody(String.valueOf(userId)));
				// The loop count comes from paths alone, so names must have at least as many
				// entries; a shorter names array throws ArrayIndexOutOfBoundsException, and a null
				// paths throws NullPointerException. Neither is caught below.
				int count = paths.length;
				for(int i=0; i<count; ++i){
					multipartEntity.addPart(URL_UPLOADATT_FILE, new FileBody(new File(paths[i])));
					multipartEntity.addPart(URL_UPLOADATT_NAME, new StringBody(names[i]));
				}
				HttpPost httpPost = new HttpPost(getFullUrl(URL_UPLOADATT));
				httpPost.setEntity(multipartEntity);
		        
				// A new DefaultHttpClient is made on each call; this request does not go through
				// HttpHelper's builder at all.
				httpClient = new DefaultHttpClient();
				HttpResponse response = null;
				response = httpClient.execute(httpPost);
				// Any status other than 200 leaves result null without reading the body. For a 200
				// reply, the whole entity is read as a string and Gson maps it onto
				// UploadAttsResult.
				if(response.getStatusLine().getStatusCode() == 200){
					result = new Gson().fromJson(EntityUtils.toString(response.getEntity()), UploadAttsResult.class);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// When an encoding, protocol or I/O exception is caught, only its stack trace is
			// printed, so callers see the same null as for a non-200 reply.
			return result;
		}

		@Override
		public CollectResult cancelCollect(int id, int type, int AtUserId,
				int userId) {
			// Sends the object id, object type and user id to remove a collect or follow entry.
			// Cache is switched off as for the other writes.
			HttpHelper.Builder builder = HttpHelper.getInstance().build(getFullUrl(URL_CANCELCOLLECT));
			builder.addVariable(URL_CANCELCOLLECT_ID, id)
					.addVariable(URL_CANCELCOLLECT_TYPE, type)
					.addVariable(URL_CANCELCOLLECT_USERID, userId);
			// Only type 3 adds the second user id under the aYo key; for every other type,
			// AtUserId is ignored.
			if(type == 3){
				builder.addVariable(URL_CANCELCOLLECT_AT, AtUserId);
			}
			
			return builder.cache(false).UseCache(false).get(CollectResult.class);
		}

		@Override
		public CollectResult collect(int id, int type, int AtUserId,
				int userId) {
			// Same parameters and type-3 rule as cancelCollect, but posted to the add action.
			HttpHelper.Builder builder = HttpHelper.getInstance().build(getFullUrl(URL_COLLECT));
			builder.addVariable(URL_COLLECT_ID, id)
					.addVariable(URL_COLLECT_TYPE, type)
					.addVariable(URL_COLLECT_USERID, userId);
			if(type == 3){
				builder.addVariable(URL_COLLECT_AT, AtUserId);
			}
			
			return builder.cache(false).UseCache(false).get(CollectResult.class);
		}
		
		@Override
		public ColumnListResult attentionColumn(int userId, int page,
				int pageSize) {
			// Lists the columns tied to the given user, one page at a time; the user id is always
			// sent here, with no -1 case.
			return HttpHelper.getInstance().build(getFullUrl(URL_ATTENTIONCOLUMN))
					.addVariable(URL_ATTENTIONCOLUMN_USERID, userId)
					.addVariable(URL_ATTENTIONCOLUMN_PAGE, page)
					.addVariable(URL_ATTENTIONCOLUMN_PAGESIZE, pageSize)
					.get(ColumnListResult.class);
		}
		
		@Override
		public PostListResult getCollect(int type, int userId, int page,
				int pageSize) {
			// Lists posts for the given user filtered by type, sent under the "Type" key, with
			// paging.
			return HttpHelper.getInstance().build(getFullUrl(URL_GETCOLLECT))
					.addVariable(URL_GETCOLLECT_TYPE, type)
					.addVariable(URL_GETCOLLECT_USERID, userId)
					.addVariable(URL_GETCOLLECT_PAGE, page)
					.addVariable(URL_GETCOLLECT_PAGESIZE, pageSize).get(PostListResult.class);
		}
		
		@Override
		public ColumnListResult getSendPostColumns(int rootCategoryId) {
			// Sends only the root category id, as parentId, and returns the columns below it. No
			// paging is sent.
			return HttpHelper.getInstance().build(getFullUrl(URL_GETPOSTCOLUMNS)).addVariable(URL_GETPOSTCOLUMNS_ID, rootCategoryId).get(ColumnListResult.class);
		}
		
		@Override
		public Result addColumn(int userId, int parentId, String name) {
			// Creates a column under parentId. Unlike the other writes, it keeps the builder's
			// cache settings.
			HttpHelper.Builder builder = HttpHelper.getInstance().build(getFullUrl(URL_ADDCOLUMN));
			builder.addVariable(URL_ADDCOLUMN_USERID, userId)
			.addVariable(URL_ADDCOLUMN_PARENTID, parentId)
			.addVariable(URL_ADDCOLUMN_NAME, name);
			return builder.get(Result.class);
		}
		
	}
}
