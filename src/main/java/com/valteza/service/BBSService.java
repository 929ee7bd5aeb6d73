package com.valteza.service;

import com.valteza.api.bean.Result;
import com.valteza.api.bean.bbs.CollectResult;
import com.valteza.api.bean.bbs.ColumnListResult;
import com.valteza.api.bean.bbs.PostListResult;
import com.valteza.api.bean.bbs.PostResult;
import com.valteza.api.bean.bbs.ReplyListResult;
import com.valteza.api.bean.bbs.UploadAttsResult;

/**
 * Forum operations for columns, posts, replies, attachments and favourites. In post(), files,
 * privacys and attachedIds are passed as separate arrays, so entries at the same index belong
 * together. Keep their lengths in step.
 */
public interface BBSService {
	// 获取子论坛
	public ColumnListResult getColumn(int columnId,int userId,int pagesize);
	
	// 获取发帖时的板块
	public ColumnListResult getSendPostColumns(int type);

	// 获取主贴
	public PostListResult getPost(int type,int columnId, int page);

	// 发表主帖
	// files 文件路径
	// attachedIds 上传文件id
	public PostResult post(int typeId, String title, String content,
			String[] files,String[] privacys, int[] attachedIds);

	// 回复主贴
	// atts 文件路径
	public Result reply(int primaryPostId, String content,
			String[] atts, String[] privacys);

	// 上传附件,包括图片
	// ids 附件id(返回)
	public UploadAttsResult uploadAtts(String[] imgFiles, String[] otherFiles);

	// 搜索帖子
	public PostListResult search(String keyword, int type, int page);

	// 获取主帖
	public PostResult getPost(int primaryPostId);

	// 获取回复
	public ReplyListResult getReply(int primaryPostId, int firstCommLabelId,
			int secondCommLabelId);

	// 收藏帖子
	public CollectResult collect(int primaryPostId, int bbsid, int userTmpId);

	// 取消收藏
	public CollectResult cancelCollect(int primaryPostId, int bbsid,
			int userTmpId);

	// 收藏列表
	public PostListResult getCollect(int columnId, int type, int page);

	// 关注列表
	public ColumnListResult attentionColumn(int columnId, int page);

	/**
	 * 添加版块列表
	 * 
	 * @param parentId
	 *            父版块id
	 * @param name
	 *            版块名称
	 */
	public Result addColumn(int parentId, String name);

	/**
	 * 修改帖子
	 * 
	 * @param postId
	 *            帖子id
	 * @param title
	 *            帖子标题
	 * @param content
	 *            帖子内容
	 * @param files
	 *            帖子文件
	 */
	public PostResult modifyPost(int postId, String title, String content,
			String[] files, String[] isOpens);
}
