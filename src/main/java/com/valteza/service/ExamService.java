package com.valteza.service;

import android.util.SparseArray;

import com.valteza.api.bean.Result;
import com.valteza.api.bean.exam.ExamListResult;
import com.valteza.api.bean.exam.ExamListResult2;
import com.valteza.api.bean.exam.ExamRecordResult;
import com.valteza.api.bean.exam.ExamResult;
import com.valteza.api.bean.exam.ExamResultResult;
import com.valteza.api.bean.exam.ResultRankListResult;
import com.valteza.api.bean.exam.SubmitExamResult;
import com.valteza.api.bean.resource.CategoryListResult;
import com.valteza.comm.sync.SyncTaskInfo;
import com.valteza.service.bean.exam.AnswerRecord;

/**
 * Exam and practice operations, including local answer records and submission. Most methods take a
 * type that separates exam from practice, so the same examId can refer to two distinct records.
 * getExamRecord is overloaded: with a taskId and type it returns ExamRecordResult, and with only
 * page arguments it returns the user's list as ExamListResult2.
 */
public interface ExamService {

	/**
	 * 获取单个考试/练习信息
	 * 
	 * @param id
	 */
	public ExamResult getExam(int id, int type);

	/**
	 * 练习或考试记录
	 * 
	 * @param taskId
	 */
	public ExamRecordResult getExamRecord(int taskId, int type, int start,
			long count);

	/**
	 * 删除练习或考试
	 * 
	 * @param taskId
	 * @param time
	 */
	public Result deleteExamRecord(int taskId, int del, int type, long time);

	/**
	 * 获取考试或者练习所有模式的多次考试记录综合统计
	 * 
	 * @param examId
	 * @param examType
	 */
	public ExamResultResult getExamResult(int examId, int examType,
			int userTmpId, long answerBatch);

	/**
	 * 获取考试的名词解释/简答题/论述题的考试结果
	 * 
	 * @param examId
	 * @param examType
	 * @param difficulty
	 * @param userTmpId
	 */
	public ResultRankListResult getExamDenseRank(int examId, int examType,
			int difficulty, long userTmpId, int page, int pageSize);

	/**
	 * 获取子考试分类列表
	 * 
	 * @param classType
	 * @param parentId
	 */
	public CategoryListResult getCategorys(int classType, int parentId);

	/**
	 * 获取子考试列表
	 * 
	 * @param categoryId
	 * @param page
	 * @param pageSize
	 */
	public ExamListResult getExams(int categoryId, int page, int pageSize);

	/**
	 * 收藏
	 * 
	 * @param topicId
	 */
	public Result collect(int topicId, int examId);

	/**
	 * 删除收藏
	 * 
	 * @param topicId
	 * @param examId
	 */
	public Result cancelCollect(int topicId, int examId);

	/**
	 * 收藏列表
	 * 
	 * @param page
	 * @param pageSize
	 */
	public ExamListResult2 getCollects(int page, int pageSize);

	/**
	 * 错题列表
	 * 
	 * @param page
	 * @param pageSize
	 */
	public ExamListResult2 getErrorTopic(int page, int pageSize);

	/**
	 * 获取用户考试记录
	 * 
	 * @param page
	 * @param pageSize
	 */
	public ExamListResult2 getExamRecord(int page, int pageSize);

	/**
	 * 获取考试的批次
	 * 
	 * @param examId
	 * @param type
	 */
	public int[] getAllAnswerbatches(int examId, int type);

	/**
	 * 获取新的考试的批次
	 * 
	 * @param examId
	 * @param type
	 */
	public int getNewAnswerbatches(int examId, int type);

	/**
	 * 提交考试或者练习结果
	 * 
	 * @param examId
	 */
	public SubmitExamResult submitExam(int examId);

	/**
	 * 异步提交考试
	 * 
	 * @param examId
	 */
	public void asyncSubmitExam(int examId);

	/**
	 * 自动提交考试或者练习答案
	 */
	public void autoSubmitExam();

	/**
	 * 获取练习或考试答题信息
	 * 
	 * @param examId
	 */
	public AnswerRecord getAnswerRecord(int examId);

	/**
	 * 删除答案
	 * 
	 * @param examId
	 */
	public boolean deleteAnswerRecord(int examId);

	/**
	 * Returns sync task info keyed by type in a SparseArray. The varargs form means a call with no
	 * arguments is legal, and what it returns is up to the implementation.
	 */
	public SparseArray<SyncTaskInfo> getSyncTaskInfo(int... types);

}
