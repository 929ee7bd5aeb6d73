/*
 * Implements the resource API by turning each call into an HTTP GET request through HttpHelper.
 * Each method resolves a relative action path with getFullUrl, adds named query variables, and
 * passes `get` the result class it expects back. A single static field holds the shared instance:
 * getInstance creates the nested `_ResourceApi` on first use, and any subclass constructor
 * replaces it. Most listing calls add the user id only when it is not -1 and the type is 1.
 * getResources makes a second request to attach a category to its items, and getResource returns
 * only the first item of a list response.
 */
package com.valteza.api.impl;

import com.valteza.api.ResourceApi;
import com.valteza.api.bean.Result;
import com.valteza.api.bean.resource.CategoryBean;
import com.valteza.api.bean.resource.CategoryListResult;
import com.valteza.api.bean.resource.CommentListResult;
import com.valteza.api.bean.resource.CommentResult;
import com.valteza.api.bean.resource.CoursewareCommentResult;
import com.valteza.api.bean.resource.CoursewareWatchHistoryResult;
import com.valteza.api.bean.resource.DownRecordListResult;
import com.valteza.api.bean.resource.DownloadPathListResult;
import com.valteza.api.bean.resource.DownloadPathResult;
import com.valteza.api.bean.resource.ResourceItemBean;
import com.valteza.api.bean.resource.ResourceListResult;
import com.valteza.api.bean.resource.ResourceResult;
import com.valteza.comm.net.HttpHelper;

/**
 * Base for the resource API whose constructor registers every new instance as the one getInstance
 * hands out.
 */
public abstract class AbstractResourceApi extends AbstractApi implements ResourceApi{

    /**
     * Holds the most recently constructed instance, or null before any has been built.
     */
    private static ResourceApi clientApi;
    static{
        // Explicitly starts the shared instance at null, the same as the field's default.
        clientApi=null;
    }

    protected AbstractResourceApi(){
        // Because every subclass runs this constructor, building any subclass object replaces the
        // instance that getInstance returns from then on.
        clientApi=this;
    }

    /**
     * 获得实例
     */
    public static ResourceApi getInstance(){
        // Creates the default implementation only when no instance has been constructed yet; its
        // own constructor already stores it through the super constructor, so this assignment
        // stores the same object.
        if(null==clientApi){
            clientApi=new _ResourceApi();
        }
        return clientApi;
    }

    /**
     * Default implementation that sends every request through HttpHelper, with endpoint paths and
     * parameter names kept as constants.
     */
    static class _ResourceApi extends AbstractResourceApi{

        /**
         * Each constant group starts with a relative action path for getFullUrl, followed by the
         * query parameter names sent with it. The same idea uses different names per endpoint
         * (authUserData.id versus queryInfo.createBy.id), so always use the constant from the
         * matching group.
         */
        public static final String URL_GETCATEGORYS="/mlearning/RsSrvAction!getCategoryString.action";
        public static final String URL_GETCATEGORYS_USERID="authUserData.id";
        public static final String URL_GETCATEGORYS_TYPE="queryInfo.sourceType";
        public static final String URL_GETCATEGORYS_ID="parentId";
        public static final String URL_GETCATEGORYS_PLATFORM="queryInfo.courseWareType";

        public static final String URL_GETRESOURCES="/mlearning/RsSrvAction!getCoursewareByCurId.action";
        public static final String URL_GETRESOURCES_USERID="authUserData.id";
        public static final String URL_GETRESOURCES_ID="queryInfo.curriculaId";
        public static final String URL_GETRESOURCES_TYPE="queryInfo.sourceType";
        public static final String URL_GETRESOURCES_PAGE="Pager.currentPage";
        public static final String URL_GETRESOURCES_PAGESIZE="Pager.pageSize";


        /**
         * This endpoint serves getResource and also the second, category-filling lookup in
         * getResources.
         */
        public static final String URL_GETRESOURCE="/mlearning/RsSrvAction!getCoursewareById1.action";
        public static final String URL_GETRESOURCE_USERID="queryInfo.createBy.id";
        public static final String URL_GETRESOURCE_ID="queryInfo.id";
        public static final String URL_GETRESOURCE_TYPE="queryInfo.sourceType";

        public static final String URL_CHOICE="/mlearning/RsSrvAction!getCoursewareChoice.action";
        public static final String URL_CHOICE_USERID="queryInfo.createBy.id";
        public static final String URL_CHOICE_TYPE = "queryInfo.sourceType";
        public static final String URL_CHOICE_PAGE = "Pager.currentPage";
        public static final String URL_CHOICE_PAGESIZE = "Pager.pageSize";
        public static final String URL_CHOICE_PLATFORM="queryInfo.courseWareType";

        public static final String URL_SORT="/mlearning/RsSrvAction!getCoursewareSort.action";
        public static final String URL_SORT_UDERID="queryInfo.createBy.id";
        public static final String URL_SORT_TYPE = "queryInfo.sourceType";
        public static final String URL_SORT_PAGE = "Pager.currentPage";
        public static final String URL_SORT_PAGESIZE = "Pager.pageSize";
        public static final String URL_SORT_PLATFORM="queryInfo.courseWareType";

        /**
         * The hot-list endpoints use an "info." prefix instead of "queryInfo.".
         */
        public static final String URL_GETHOTCATEGORYS="/mlearning/RsSrvAction!getHotEduCurricula.action";
        public static final String URL_GETHOTCATEGORYS_TYPE = "info.sourceType";
        public static final String URL_GETHOTCATEGORYS_COUNT = "count";
        public static final String URL_GETHOTCATEGORYS_PLATFORM="info.courseWareType";


        public static final String URL_GETHOTRESOURCES="/mlearning/RsSrvAction!getHotWare.action";
        public static final String URL_GETHOTRESOURCES_TYPE = "info.sourceType";
        public static final String URL_GETHOTRESOURCES_COUNT = "count";
        public static final String URL_GETHOTRESOURCES_PLATFORM="info.courseWareType";

        public static final String URL_SEARCH="/mlearning/RsSrvAction!getCoursewareByName.action";
        public static final String URL_SEARCH_USERID="queryInfo.createBy.id";
        public static final String URL_SEARCH_TYPE = "queryInfo.sourceType";
        public static final String URL_SEARCH_KEY="queryInfo.name";
        public static final String URL_SEARCH_PAGE = "Pager.currentPage";
        public static final String URL_SEARCH_PAGESIZE = "Pager.pageSize";
        public static final String URL_SEARCH_PLATFORM="queryInfo.courseWareType";

        public static final String URL_GETDOWNLOADPATH="/mlearning/RsSrvAction!getDownloadPath.action";
        public static final String URL_GETDOWNLOADPATH_USERID = "authUserData.id";
        public static final String URL_GETDOWNLOADPATH_ID = "queryInfo.id";

        public static final String URL_GETDOWNLOADPATHS="/mlearning/RsSrvAction!getDownloadPathByEduId.action";
        public static final String URL_GETDOWNLOADPATHS_ID="id";

        /**
         * The download-history endpoint uses unprefixed currentPage and pageSize rather than the
         * Pager.* names.
         */
        public static final String URL_GETDOWNRECORD="/mlearning/RsSrvAction!getCourseHistoryByUserId.action";
        public static final String URL_GETDOWNRECORD_USERID="authUserData.id";
        public static final String URL_GETDOWNRECORD_TYPE = "type";
        public static final String URL_GETDOWNRECORD_PAGE = "currentPage";
        public static final String URL_GETDOWNRECORD_PAGESIZE = "pageSize";

        public static final String URL_RECORDDOWN="/mlearning/RsSrvAction!getRecordDown.action";
        public static final String URL_RECORDDOWN_ID="queryInfo.id";
        public static final String URL_RECORDDOWN_USERID = "authUserData.id";

        public static final String URL_COLLECT="/mlearning/RsSrvAction!saveAuthUserLove.action";
        public static final String URL_COLLECT_ID="queryInfo.id";
        public static final String URL_COLLECT_USERID = "authUserData.id";

        public static final String URL_CANCELCOLLECT="/mlearning/RsSrvAction!delUserLove.action";
        public static final String URL_CANCELCOLLECT_ID="queryInfo.id";
        public static final String URL_CANCELCOLLECT_USERID = "authUserData.id";

        public static final String URL_GETCOLLECTS="/mlearning/RsSrvAction!getCoursewareByUserId.action";
        public static final String URL_GETCOLLECTS_USERID="queryInfo.authUserId";
        public static final String URL_GETCOLLECTS_TYPE="queryInfo.sourceType";
        public static final String URL_GETCOLLECTS_PAGE = "Pager.currentPage";
        public static final String URL_GETCOLLECTS_PAGESIZE = "Pager.pageSize";

        /**
         * Shared by comment and anonymousComment; the anonymous call leaves out the appraiser id.
         */
        public static final String URL_COMMENT="/mlearning/RsSrvAction!saveUserEvaluationInfo.action";
        public static final String URL_COMMENT_ID="evaInfo.coursewareId";
        public static final String URL_COMMENT_USERID="evaInfo.appraiser.id";
        public static final String URL_COMMENT_SCORE="evaInfo.score";
        public static final String URL_COMMENT_CONTENT="evaInfo.content";

        public static final String URL_GETCOMMENTS="/mlearning/RsSrvAction!getUserEvaluationInfo.action";
        public static final String URL_GETCOMMENTS_ID="evaInfo.coursewareId";
        public static final String URL_GETCOMMENTS_PAGE = "Pager.currentPage";
        public static final String URL_GETCOMMENTS_PAGESIZE = "Pager.pageSize";

        public static final String URL_GETWHATCHHISTORY="/mlearning/RsSrvAction!getCoursewareWatch.action";
        public static final String URL_GETWHATCHHISTORY_ID="id";
        public static final String URL_GETWHATCHHISTORY_PAGE = "Pager.currentPage";
        public static final String URL_GETWHATCHHISTORY_PAGESIZE = "Pager.pageSize";

        public static final String URL_GETUSEREVALUATIONINFO = "/mlearning/RsSrvAction!getUserEvaluationInfoByUserId.action";
        public static final String URL_GETUSEREVALUATIONINFO_USERID = "evaInfo.appraiser.id";
        public static final String URL_GETUSEREVALUATIONINFO_PAGE = "Pager.currentPage";
        public static final String URL_GETUSEREVALUATIONINFO_PAGESIZE = "Pager.pageSize";

        @Override
        public CategoryListResult getCategorys(int userId, int curriculaId, int type,int platform) {
            HttpHelper.Builder builder = HttpHelper.getInstance().build(getFullUrl(URL_GETCATEGORYS));
            // The curriculum id is sent under the name parentId, together with type and platform.
            builder.addVariable(URL_GETCATEGORYS_ID, curriculaId).addVariable(URL_GETCATEGORYS_TYPE, type).addVariable(URL_GETCATEGORYS_PLATFORM, platform);
            // The user id is sent only when a real user is given (not -1) and type is 1. For
            // example, userId 42 with type 1 adds authUserData.id=42, while type 2 sends no user
            // at all. getResources, getResource, getChoiceResources, getSortResources and search
            // follow the same rule.
            if(userId!=-1&&1==type){
                builder.addVariable(URL_GETCATEGORYS_USERID, userId);
            }
            return builder.get(CategoryListResult.class);
        }

        @Override
        public ResourceListResult getResources(int userId, int curId, int type, int page,int pageSize) {
            // Sends the curriculum id, type and paging; platform is not part of this request.
            HttpHelper.Builder builder = HttpHelper.getInstance().build(getFullUrl(URL_GETRESOURCES)).addVariable(URL_GETRESOURCES_ID, curId)
                    .addVariable(URL_GETRESOURCES_TYPE, type)
                    .addVariable(URL_GETRESOURCES_PAGE, page).addVariable(URL_GETRESOURCES_PAGESIZE, pageSize);
            if(userId!=-1&&1==type){
                builder.addVariable(URL_GETRESOURCES_USERID, userId);
            }
            ResourceListResult listResult=builder.get(
                    ResourceListResult.class);
            //根据resId获取目录对象赋值给对象
            if(listResult!=null&&listResult.resultCode==0&&listResult.data!=null&&listResult.data.size()>0){
                // The second request sends only the first item's id, with no type or user, and is
                // parsed as a list. For example, with items 5, 6 and 7 it asks for item 5, and
                // item 5's eduData is then copied onto all three.
                HttpHelper.Builder cateBuilder = HttpHelper.getInstance().build(getFullUrl(URL_GETRESOURCE)).addVariable(URL_GETRESOURCE_ID, listResult.data.get(0).id);
                ResourceListResult categoryListResult=cateBuilder.get(
                        ResourceListResult.class
                );

                // If the second request fails or returns no items, each item keeps whatever
                // eduData the first response gave it.
                if(categoryListResult!=null&&categoryListResult.resultCode==0&&categoryListResult.data!=null&&categoryListResult.data.size()>0){
                    CategoryBean category=categoryListResult.data.get(0).eduData;
                    for (ResourceItemBean itemBean : listResult.data) {
                        itemBean.eduData=category;
                    }
                }
            }
            // Returns the first response as is, including null, when the list was empty or the
            // first request failed.
            return listResult;
        }

        @Override
        public ResourceResult getResource(int userId, int resId, int type) {
            HttpHelper.Builder builder = HttpHelper.getInstance().build(getFullUrl(URL_GETRESOURCE)).addVariable(URL_GETRESOURCE_ID, resId)
                    .addVariable(URL_GETRESOURCE_TYPE, type);

            if(userId!=-1&&1==type){
                builder.addVariable(URL_GETRESOURCE_USERID, userId);
            }

            // The server answers a single-id lookup with a list, so the response is parsed as a
            // list result and then unwrapped.
            ResourceListResult result=builder.get(ResourceListResult.class);

            // A failed request yields null rather than an empty result object.
            if(result==null){
                return null;
            }

            ResourceResult resResult=new ResourceResult();
            // Only the result code and access right are carried over from the list response.
            resResult.resultCode=result.resultCode;
            resResult.accessRight=result.accessRight;

            // When the list holds several items, only the first is returned. When it is null or
            // empty, data is left unset.
            if(result.data!=null&&result.data.size()>0) {
                resResult.data=result.data.get(0);
            }
            return resResult;
        }

        @Override
        public ResourceListResult getChoiceResources(int userId, int type, int page, int pageSize) {
            // Sends type and paging. The user id follows the type-1 rule above.
            HttpHelper.Builder builder= HttpHelper.getInstance().build(getFullUrl(URL_CHOICE))
                                .addVariable(URL_CHOICE_TYPE, type)
                                .addVariable(URL_CHOICE_PAGE, page)
                    .addVariable(URL_CHOICE_PAGESIZE,pageSize);
            if(userId!=-1&&1==type){
                builder.addVariable(URL_CHOICE_USERID,userId);
            }
            return builder.get(ResourceListResult.class);
        }

        @Override
        public ResourceListResult getSortResources(int userId, int type, int page, int pageSize) {

            // Same request shape as getChoiceResources but against the sort endpoint, which sends
            // the user id under URL_SORT_UDERID.
            HttpHelper.Builder builder=HttpHelper.getInstance().build(getFullUrl(URL_SORT))
                                .addVariable(URL_SORT_TYPE, type)
                                .addVariable(URL_SORT_PAGE, page)
                    .addVariable(URL_SORT_PAGESIZE, pageSize);
            if(userId!=-1&&1==type){
                builder.addVariable(URL_SORT_UDERID, userId);
            }
            return builder.get(ResourceListResult.class);
        }

        @Override
        public CategoryListResult getHotCategorys(int type, int count,int platform) {
            // Requests hot categories with no user id, passing count and platform under the info.*
            // names.
            return HttpHelper.getInstance().build(getFullUrl(URL_GETHOTCATEGORYS)).addVariable(URL_GETHOTCATEGORYS_TYPE, type)
                    .addVariable(URL_GETHOTCATEGORYS_COUNT, count)
                    .addVariable(URL_GETHOTCATEGORYS_PLATFORM,platform).get(
                            CategoryListResult.class
                    );
        }

        @Override
        public ResourceListResult getHotResources(int type, int count,int platform) {
            // Same shape as getHotCategorys, but against the hot-courseware endpoint and parsed as
            // a resource list.
            return HttpHelper.getInstance().build(getFullUrl(URL_GETHOTRESOURCES)).addVariable(URL_GETHOTRESOURCES_TYPE, type)
                    .addVariable(URL_GETHOTRESOURCES_COUNT, count)
                    .addVariable(URL_GETHOTRESOURCES_PLATFORM,platform).get(
                            ResourceListResult.class
                    );
        }

        @Override
        public ResourceListResult search(int userId, String key, int type, int page, int pageSize,int platform) {
            // The search key is passed through as given, alongside type, paging and platform.
            HttpHelper.Builder builder=HttpHelper.getInstance().build(getFullUrl(URL_SEARCH))
                    .addVariable(URL_SEARCH_KEY, key)
                    .addVariable(URL_SEARCH_TYPE, type)
                    .addVariable(URL_SEARCH_PAGE, page)
                    .addVariable(URL_SEARCH_PAGESIZE, pageSize)
                    .addVariable(URL_SEARCH_PLATFORM,platform);
            if(userId!=-1&&1==type){
                builder.addVariable(URL_SEARCH_USERID, userId);
            }
            return builder.get(ResourceListResult.class);
        }


        @Override
        public DownloadPathResult getDownloadPath(int resId, int userId) {

            // Unlike the listing calls, this request always sends the user id, whatever its value.
            return HttpHelper.getInstance().build(getFullUrl(URL_GETDOWNLOADPATH)).addVariable(URL_GETDOWNLOADPATH_ID, resId).addVariable(URL_GETDOWNLOADPATH_USERID, userId).get(
                    DownloadPathResult.class
            );
        }

        @Override
        public DownloadPathListResult getDownloadPaths(int curId, int userId) {
            // Only the course id is sent, under the bare name id.
            return HttpHelper.getInstance().build(getFullUrl(URL_GETDOWNLOADPATHS)).addVariable(URL_GETDOWNLOADPATHS_ID, curId).get(
                    DownloadPathListResult.class);
        }

        @Override
        public Result recordDown(int resId, int userId) {
            // Sends the resource and user ids and returns the generic Result.
            return HttpHelper.getInstance().build(getFullUrl(URL_RECORDDOWN)).addVariable(URL_RECORDDOWN_ID, resId).addVariable(URL_RECORDDOWN_USERID, userId).get(
                    Result.class
            );
        }

        @Override
        public DownRecordListResult getDownRecord(int userId, int type, int page, int pageSize) {
            // The user id is always sent here, and paging uses the unprefixed names.
            return HttpHelper.getInstance().build(getFullUrl(URL_GETDOWNRECORD)).addVariable(URL_GETDOWNRECORD_USERID, userId).addVariable(URL_GETDOWNRECORD_TYPE, type).addVariable(URL_GETDOWNRECORD_PAGE, page)
                    .addVariable(URL_GETDOWNRECORD_PAGESIZE, pageSize).get(
                            DownRecordListResult.class
                    );
        }

        @Override
        public Result collect(int resId, int userId) {
            // Sends the resource and user ids to the collect endpoint.
            return HttpHelper.getInstance().build(getFullUrl(URL_COLLECT)).addVariable(URL_COLLECT_ID, resId).addVariable(URL_COLLECT_USERID, userId).get(Result.class);
        }

        @Override
        public Result cancelCollect(int resId, int userId) {
            // Takes the same two ids as collect but sends them to the endpoint that removes the
            // entry.
            return HttpHelper.getInstance().build(getFullUrl(URL_CANCELCOLLECT)).addVariable(URL_CANCELCOLLECT_ID, resId).addVariable(URL_CANCELCOLLECT_USERID, userId).get(Result.class);
        }

        @Override
        public ResourceListResult getCollects(int userId, int type, int page, int pageSize) {
            // The user id goes under queryInfo.authUserId, a name no other call uses.
            return  HttpHelper.getInstance().build(getFullUrl(URL_GETCOLLECTS)).addVariable(URL_GETCOLLECTS_USERID, userId).addVariable(URL_GETCOLLECTS_TYPE, type).addVariable(URL_GETCOLLECTS_PAGE, page)
                    .addVariable(URL_GETCOLLECTS_PAGESIZE, pageSize).get(
                            ResourceListResult.class
                    );
        }

        @Override
        public CommentResult comment(int resId, int userId, String content, int score) {
            // Sends the resource id, appraiser id, text content and score to the evaluation
            // endpoint.
            return HttpHelper.getInstance().build(getFullUrl(URL_COMMENT)).addVariable(URL_COMMENT_ID, resId).addVariable(URL_COMMENT_USERID, userId).addVariable(URL_COMMENT_CONTENT, content)
                    .addVariable(URL_COMMENT_SCORE, score).get(
                        CommentResult.class
                    );
        }

        @Override
        public CommentResult anonymousComment(int resId, String content, int score) {
            // Same request as comment without evaInfo.appraiser.id, so no user is attached.
            return HttpHelper.getInstance().build(getFullUrl(URL_COMMENT)).addVariable(URL_COMMENT_ID, resId).addVariable(URL_COMMENT_CONTENT, content)
                    .addVariable(URL_COMMENT_SCORE, score).get(
                            CommentResult.class
                    );
        }

        @Override
        public CommentListResult getComments(int resId, int page, int pageSize) {
            // Pages through evaluations for one resource, selected by evaInfo.coursewareId.
            return HttpHelper.getInstance().build(getFullUrl(URL_GETCOMMENTS)).addVariable(URL_GETCOMMENTS_ID, resId).addVariable(URL_GETCOMMENTS_PAGE, page)
                    .addVariable(URL_GETCOMMENTS_PAGESIZE, pageSize).get(
                            CommentListResult.class
                    );
        }

        @Override
        public CoursewareWatchHistoryResult getWatchHistory(int resId,int page, int pageSize) {
            // The resource id is sent under the bare name id, together with Pager paging.
            return HttpHelper.getInstance().build(getFullUrl(URL_GETWHATCHHISTORY)).addVariable(URL_GETWHATCHHISTORY_ID, resId).addVariable(URL_GETWHATCHHISTORY_PAGE, page).addVariable(URL_GETWHATCHHISTORY_PAGESIZE, pageSize).get(
                    CoursewareWatchHistoryResult.class
            );
        }

        @Override
        public CoursewareCommentResult getCoursewareCommentResult(int userId, int page, int pageSize) {
            // Lists the evaluations one user has written, selected by the appraiser id, with Pager
            // paging.
            return HttpHelper.getInstance().build(getFullUrl(URL_GETUSEREVALUATIONINFO)).addVariable(URL_GETUSEREVALUATIONINFO_USERID, userId).addVariable(URL_GETUSEREVALUATIONINFO_PAGE, page).addVariable(URL_GETUSEREVALUATIONINFO_PAGESIZE, pageSize).get(CoursewareCommentResult.class);
        }
    }
}
