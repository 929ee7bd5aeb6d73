package com.valteza.api;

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

/**
 * Paged calls use index for the page number and length for the page size.
 */
public interface ResourceApi {

	/**
	 * 资源栏目获取接口
	 * 
	 * @param resourceId
	 *            资源id，为0时表示根目录，大于0时，表示某栏目下的子栏目
	 * @param index
	 *            页码
	 * @param length
	 *            每页长度
	 * @param needCount
	 *            非0时，表示返回是否增加文件，否则不返回是否增加文件。
	 * @return
	 */
	public CategoryListResult getCategorys(int resourceId, int index, int length, int needCount);

	/**
	 * 获取推荐资料列表
	 * 
	 * @param resourceId
	 *            资源id
	 * @param index
	 *            页码
	 * @param length
	 *            每页长度
	 * @param userId
	 *            用户id
	 * @return
	 */
	public ResourceListResult getChoiceResources(int resourceId, int index, int length, int userId);

	/**
	 * 根据资源Id和用户Id获取一个标准资源信息
	 * 
	 * @param resourceId
	 *            资源id
	 * @param userId
	 *            用户id
	 * @param type
	 *            非0时，表示返回是否收藏，否则不返回是否收藏。
	 * @return
	 */
	public ResourceResult getResource(int resourceId, int userId, int type);

	/**
	 * 获取资料列表
	 * 
	 * @param resourceId
	 *            资源id
	 * @param index
	 *            页码
	 * @param length
	 *            每页长度
	 * @param userId
	 *            用户id
	 * @param orderNumber
	 *            查询类型（0:name + 知名度 ,1 :name + 最新,2:time + name, 3:name + 最热, 4:name +
	 *            知名度, 5：知名度, 6：知名度 + 最新, 7:最新 + name, 8:最新+知名度, 9：最新 )
	 * @return
	 */
	public ResourceListResult getResources(int resourceId, int index, int length, int userId, int orderNumber);

	/**
	 * 获取排序后的资料列表
	 * 
	 * @param resourceId
	 *            资源id
	 * @param index
	 *            页码
	 * @param length
	 *            每页长度
	 * @param userId
	 *            用户id
	 * @return
	 */
	public ResourceListResult getSortResources(int resourceId, int index, int length, int userId);

	/**
	 * 根据用户Id获取标准资源列表,type(CategoryType) 同时需要判断是否有权限
	 * 
	 * @param resourceId
	 *            资源id
	 * @param index
	 *            页码
	 * @param length
	 *            每页长度
	 * @param userId
	 *            用户id
	 * @return
	 */
	public ResourceListResult getCollects(int resourceId, int index, int length, int userId);

	/**
	 * 收藏资料
	 * 
	 * @param userId
	 *            用户id
	 * @param resourceId
	 *            资源id
	 * @return
	 */
	public Result collect(int userId, int resourceId);

	/**
	 * 取消收藏
	 * 
	 * @param userId
	 *            用户id
	 * @param resourceId
	 *            资源id
	 * @return
	 */
	public Result cancelCollect(int userId, int resourceId);

	/**
	 * 获取点评列表
	 * 
	 * @param resourceId
	 *            资源id
	 * @param index
	 *            页码
	 * @param length
	 *            每页长度
	 * @return
	 */
	public CommentListResult getComments(int resourceId, int index, int length);

	/**
	 * 点评
	 * 
	 * @param userId
	 *            用户id
	 * @param resourceId
	 *            资源id
	 * @param content
	 *            点评内容
	 * @param score
	 *            给用户的分值
	 * @return
	 */
	public CommentResult comment(int userId, int resourceId, String content, int score);

	/**
	 * 匿名点评
	 * 
	 * @param resourceId
	 *            资源id
	 * @param content
	 *            点评内容
	 * @param score
	 *            给用户的分值
	 * @return
	 */
	public CommentResult anonymousComment(int resourceId, String content, int score);

	/**
	 * 获取热门资料列表
	 * 
	 * @param columnId
	 *            栏目Id
	 * @param index
	 *            页码
	 * @param length
	 *            显示数量
	 * @return
	 */
	public ResourceListResult getHotResources(int columnId, int index, int length);

	/**
	 * @param resourceId
	 *            栏目id（ 默认0 ）
	 * @param index
	 *            页码
	 * @param length
	 *            每页长度
	 * @return
	 */
	public CategoryListResult getHotCategorys(int resourceId, int index, int length);

	/**
	 * 搜索
	 * 
	 * @param userId
	 *            用户Id
	 * @param key
	 *            搜索关键字
	 * @param resourceId
	 *            资源id
	 * @param index
	 *            页码
	 * @param length
	 *            显示数量
	 * @param type
	 *            非0时，表示返回是否有权限，否则不返回是否有权限。
	 * @return
	 */
	public ResourceListResult search(int userId, String key, int resourceId, int index, int length, int type);

	/**
	 * 获取资源下载路径接口
	 * 
	 * @param resourceId
	 * @return
	 */
	public DownloadPathListResult getDownloadPaths(int resourceId, int type);

	/**
	 * 获取资源下载路径接口
	 * 
	 * @param resourceId
	 * @param type
	 *            0 普通下载 ，即非流媒体下载。1为流媒体下载。 2为文件压缩包下载：
	 * @return
	 */
	public DownloadPathResult getDownloadPath(int resourceId, int type);

	/**
	 * 获取下载记录
	 * 
	 * @param userId
	 *            登录用户ID，目前为用户名
	 * @param resourceId
	 *            当前资源ID
	 * @param index
	 *            页码
	 * @param length
	 *            每页资源个数
	 * @return
	 */
	public DownRecordListResult getDownRecord(int userId, int resourceId, int index, int length);

	/**
	 * 记录资料下载
	 * 
	 * @param userId
	 *            用户ID，目前为用户名
	 * @param id
	 *            下载资料ID
	 * @return
	 */
	public Result recordDown(int userId, int id);

	/**
	 * 获取微课点评列表
	 * @param userCode 当前用户ID
	 * @param resourceId
	 * @param pageId
	 * @return
	 */
	public CoursewareCommentResult getCoursewareCommentResult(int userCode, int resourceId, int pageId);
	
	 /**
     * 根据微课ID获得该微课的观看记录。
     * @param userId 用户推荐ID
     * @param resourceId
     * @param pageId 页码
     * @return
     */
	public CoursewareWatchHistoryResult getWatchHistory(int userId,int resourceId,int pageId);
}
