package com.valteza.service;

import android.util.SparseArray;

import com.valteza.api.bean.Result;
import com.valteza.api.bean.resource.CategoryListResult;
import com.valteza.api.bean.resource.CommentListResult;
import com.valteza.api.bean.resource.CommentResult;
import com.valteza.api.bean.resource.CoursewareCommentResult;
import com.valteza.api.bean.resource.CoursewareWatchHistoryResult;
import com.valteza.api.bean.resource.DownRecordListResult;
import com.valteza.api.bean.resource.DownloadPathListResult;
import com.valteza.api.bean.resource.DownloadPathResult;
import com.valteza.api.bean.resource.ResourceListResult;
import com.valteza.api.bean.resource.ResourceResult;
import com.valteza.comm.sync.SyncTaskInfo;
import com.valteza.service.synctask.paramBean.ResourceDownloadParamBean;

import java.util.List;

/**
 * File and courseware resources: category trees, listings, comments, favourites, downloads and
 * sync tasks. The parameter order differs between methods. getCategorys takes categoryId and then
 * classType, while ExamService.getCategorys takes classType first. In search, key comes before
 * categoryId. Check each signature, because swapping two ints still compiles.
 */
public interface ResourceService {
	
	/**
	 * 文件全目录结构
	 * @param categoryId
	 * @param classType
	 */
	public CategoryListResult getCategorys(int categoryId, int classType);
	
	/**
	 * 文件受欢迎排行目录结构排序
	 * @param categoryId0
	 * @param classType
	 */
	public CategoryListResult getHotCategorys(int categoryId0, int classType);

	/**
	 * 文件列表
	 * @param categoryId
	 * @param page
	 * @param pageSize
	 */
	public ResourceListResult getResources(int categoryId, int page, int pageSize, int orderBy);
	
	/**
	 * 获得文件的精选列表<br>
	 * @param categoryId
	 * @param page
	 * @param pageSize
	 */
	public ResourceListResult getChoiceResources(int categoryId, int page, int pageSize);
	
	/**
	 * 文件排序列表
	 * @param categoryId
	 * @param page
	 * @param pageSize
	 */
	public ResourceListResult getSortResources(int categoryId, int page, int pageSize);
	
	/**
	 * 热门文件
	 * @param categoryId
	 * @param page
	 */
	public ResourceListResult getHotResources(int categoryId, int page);
	
	/**
	 * 搜索文件<br>
	 * @param categoryId
	 * @param key 搜索关键字
	 * @param page
	 * @param pageSize
	 */
	public ResourceListResult search(String key, int categoryId, int page, int pageSize);

	/**
	 * 获取资源详细<br>
	 * @param resourceId
	 */
	public ResourceResult getResource(int resourceId, int type);
	
	/**
	 * 资源评论列表
	 * @param resourceId
	 * @param page
	 * @param pageSize
	 */
	public CommentListResult getComments(int resourceId, int page, int pageSize);
	
	/**
	 * 评论<br>
	 * @param content
	 * @param resourceId
	 */
	public CommentResult comment(int resourceId, String content, int isAnonymous);
	
	/**
	 * 匿名评论<br>
	 * @param resourceId
	 */
	public CommentResult anonymousComment(int resourceId, String content, int isAnonymous);
	
	/**
	 * 收藏<br>
	 * @param resourceId
	 */
	public Result collect(int resourceId);
	
	/**
	 * 取消收藏
	 * @param resourceId
	 */
	public Result cancelCollect(int resourceId);
	
	/**
	 * 文件收藏列表
	 * @param page
	 * @param pageSize
	 */
	public ResourceListResult getCollects(int page, int pageSize, int extClassType);
	
	/**
	 * 记录下载<br>
	 * @param resourceId
	 */
	public Result recordDown(int resourceId);
	
	/**
	 * 下载列表<br>
	 * @param page
	 * @param pageSize
	 */
	public DownRecordListResult getDownRecord(int page, int pageSize, int extClassType);
	
	/**
	 * 获得多路径的文件路径信息
	 * 
	 * @param id 文件id
	 */
	public DownloadPathListResult getDownloadPaths(int id);
	
	/**
	 * 获得文件路径 增加课件观看记录<br>
	 * @param id
	 */
	public DownloadPathResult getDownloadPath(int id);

	/**
	 * 已看过的视频课件列表
	 * @param page
	 * @param pageSize
	 */
	public CoursewareWatchHistoryResult getWatchHistory(int page, int pageSize, int optFileId);
	
	/** 多文件下载需要取得 资源参数  */
	public ResourceDownloadParamBean getResParamBean(SyncTaskInfo info);
	
	/** 针对多文件下载需要设置的下载信息 */
	public void download(int optType, int typeId, String path, String saveFileName);
	
	/** 获取文件评论列表 */
	public CoursewareCommentResult getCoursewareCommentResult(int page, int pageSize);
	
	/** 获取同步任务信息 */
	public SparseArray<SyncTaskInfo> getSyncTaskInfo(int... optTypes);
	
	/** 获取同步任务信息 */
	public List<SyncTaskInfo> getSyncTaskInfoByType(int optType);
	
}
