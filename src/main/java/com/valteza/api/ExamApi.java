package com.valteza.api;

import com.valteza.api.bean.Result;
import com.valteza.api.bean.exam.ExamListResult;
import com.valteza.api.bean.exam.ExamListResult2;
import com.valteza.api.bean.exam.ExamRecordResult;
import com.valteza.api.bean.exam.ExamResult;
import com.valteza.api.bean.exam.ExamResultResult;
import com.valteza.api.bean.exam.ResultRankListResult;
import com.valteza.api.bean.exam.SubmitExamResult;
import com.valteza.api.bean.resource.CategoryListResult;

/**
 * Paged calls take userId, then pageId and pageSize.
 */
public interface ExamApi {

	/**
	 * 获取试题列表
	 * 
	 * @param userId 用户ID
	 * @param pageId 页码
	 * @param pageSize 每页多少各试题
	 * @return  返回试题列表
	 */
	public ExamListResult getExams(int userId, int pageId, int pageSize);
	/**
	 * 设置试题是否收藏
	 */
	
	public Result collect(int examId, int userId,int pageSize);
	
	/**
	 * 获取一个试题
	 * 
	 * @param examId 试题ID
	 * @param userId 用户ID
	 * @return 返回一个试题
	 */
	public ExamResult getExam(int examId, int userId);

	
	/**
	 * 删除学习记录 或删除错题集
	 * @param examId 试题ID
	 * @param userId 用户ID
	 * @param type 0 为学习记录 1位错题集
	 * @return
	 */
	
	public Result deleteExamRecord(int examId, int userId,int type,long totalTimer,int totalScore);
	
	/**
	 * 提交答案
	 * 
	 * @param answerJson
	 * @param userId
	 * @return 提交返回的答案
	 */
	public SubmitExamResult submitExam(String answerJson, int userId);
	
	
	/**
	 * 获取收藏的试题
	 *  @param userId 用户ID
	 * @param pageId 页码
	 * @param pageSize 每页多少各试题
	 * @return
	 */
	public ExamListResult2 getCollects(int userId, int pageId, int pageSize);
	
	
	/**
	 * 根据获得试题的详情
	 * @param resourceId 试题资料的ID
	 * @param userId 用户的ID
	 * @param pageId 页码
	 * @param pageSize 每页多少个试题
	 * @return
	 */
	
	public ResultRankListResult getExamDenseRank(int resourceId,int userId, int inOrAll, long pkTime,
			boolean isReDoExam,int pageId, int pageSize,int rankType);
	
	
	
	/**
	 * 获得某一条学习记录信息
	 * @param examId 试题资料ID
	 * @param userId 用户的ID
	 * @param txtId 
	 * @param examTime
	 * @param score
	 * @return
	 */
	public ExamRecordResult getExamRecord(int examId, int userId, int txtId,
			long examTime, int score);

	/**
	 * 
	 * @param answer
	 * @param userId
	 * @param txtId
	 * @param examTime
	 * @param score
	 * @return
	 */
	public ExamResultResult getExamResult(int answer, int userId, int txtId,
			long examTime, int score);

	
	
	/**
	 * pkTime is an int here but a long in getExamDenseRank.
	 */
	public Result cancelCollect(int examId, int userId, int pkTime);
	/**
	 * 获取分类
	 * @param currResourceId
	 * @param userId
	 * @param pageId
	 * @param pageSize
	 * @return
	 */
	public CategoryListResult getCategorys(int currResourceId, int userId,
			int pageId, int pageSize);

	/**
	 * 
	 * @param userId
	 * @param pageId
	 * @param pageSize
	 * @return
	 */
	public ExamListResult2 getErrorTopic(int userId,
			int pageId, int pageSize);
	
	
	/**
	 * Overloads getExamRecord(int, int, int, long, int); this three-argument form returns a paged
	 * list.
	 */
	public ExamListResult2 getExamRecord(int userId,
			int pageId, int pageSize);
	
}
