package com.valteza.api;

import com.valteza.api.bean.Result;
import com.valteza.api.bean.bbs.CollectResult;
import com.valteza.api.bean.bbs.ColumnListResult;
import com.valteza.api.bean.bbs.PostListResult;
import com.valteza.api.bean.bbs.PostResult;
import com.valteza.api.bean.bbs.ReplyListResult;
import com.valteza.api.bean.bbs.UploadAttsResult;

/**
 * Page-based forum calls; every list method takes a page index and a page length.
 */
public interface BBSApi {

	/**
	 * 搜索
	 * 
	 * @param word
	 *            搜索关键字
	 * @param index
	 *            页码
	 * @param length
	 *            查询长度
	 * @return
	 */
	public PostListResult search(String word, int index, int length);

	/**
	 * 栏目
	 * 
	 * @param parentId
	 *            大于0时，表示某栏目下的子栏目
	 * @param index
	 *            页码
	 * @param length
	 *            查询长度
	 * @param type
	 *            非0时，表示返回是否增加帖子，否则不返回是否增加帖子。
	 * @return
	 */
	public ColumnListResult getColumn(int parentId, int index, int length, int type);

	/**
	 * 获取已关注栏目列表
	 * @param userId
	 * @param index
	 * @param length
	 * @return
	 */
	public ColumnListResult attentionColumn(int userId, int index, int length);

	
	/**
	 * 帖子列表接口
	 * 
	 * @param columnId
	 *            栏目id
	 * @param index
	 *            页码
	 * @param length
	 *            查询长度
	 * @param type
	 *            0:最新或1:最新+置顶
	 * @return
	 */
	public PostListResult getPost(int columnId, int index, int length, int type);
	
	/**
	 * 帖子详情接口
	 * @param postId
	 * @return
	 */
	public PostResult getPost(int postId);

	/**
	 * 发帖或修改帖子
	 * 
	 * @param columnId
	 *            栏目id
	 * @param title
	 *            标题
	 * @param content
	 *            帖子内容
	 * @param atts
	 *            上传附件id，可以不填
	 * @param postId
	 *            postId为负数是发帖
	 * @return
	 */
	public PostResult post(int columnId, String title, String content, int[] atts, int postId);
	
	/**
	 * 修改帖子
	 * @param postId
	 * @param title
	 * @param content
	 * @param atts
	 * @param columnId
	 * @return
	 */
	public PostResult modifyPost(int postId, String title, String content, int[] atts,int columnId);
	
	/**
	 * 上传帖子附件
	 * 
	 * @param userName
	 * @param filePaths
	 * @param fileNames
	 * @return
	 */
	public UploadAttsResult uploadAtts(String[] userName, String[] filePaths, int fileNames);
	
	/**
	 * 回复帖子
	 * @param parentId
	 * @param content
	 * @param atts
	 * @param userId
	 * @return
	 */
	public Result reply(int parentId,String content,int[] atts,int userId);

	/**
	 * 回复列表
	 * @param postId
	 * @param index
	 * @param length
	 * @return
	 */
	public ReplyListResult getReply(int postId, int index, int length);
	
	/**
	 * Same paging pair as the other list calls; type is passed through unchanged.
	 */
	public PostListResult getCollect(int userId, int index, int length,int type);
	
	/**
	 * 收藏帖子
	 * @param postId
	 * @param userId
	 * @param type
	 * @param replyId
	 * @return
	 */
	public CollectResult collect(int postId,int userId,int type,int replyId);
	
	/**
	 * 取消收藏
	 * @param favoriteId
	 * @param userId
	 * @param favoriteType
	 * @param faoverteMulti
	 * @return
	 */
	public CollectResult cancelCollect(int favoriteId,int userId,int favoriteType,int faoverteMulti);
	
	
	/**根据用户登录名获取用户可发帖的栏目列表
	 * @param userId 0 ：未登陆
	 * @return
	 */
	public ColumnListResult getSendPostColumns(int userId);
	
	/**
	 * 添加论坛的栏目
	 * @param userId
	 * @param resourceId
	 * @param columnName 栏目名称
	 * @return
	 */
	public Result addColumn(int userId,int resourceId,String columnName);
}
