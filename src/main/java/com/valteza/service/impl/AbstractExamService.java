/*
 * Builds the exam service on the user service. Paper lists, results, ranks, records and
 * collections come from the shared AbstractExamApi singleton with the current user id, and local
 * answer batches are read and changed through AnswerRecordDao. A batch is submitted either
 * directly by submitExam or in the background as a sync task handed to the SyncTaskHelper from the
 * context. submitExam fetches the paper again to build the JSON answer payload and marks the batch
 * as history on success. autoSubmitExam and getSyncTaskInfo later find those tasks by decoding the
 * TaskInfo JSON stored as each task's id.
 */
package com.valteza.service.impl;

import android.content.Context;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.valteza.api.bean.Result;
import com.valteza.api.bean.exam.ExamListResult;
import com.valteza.api.bean.exam.ExamListResult2;
import com.valteza.api.bean.exam.ExamRecordResult;
import com.valteza.api.bean.exam.ExamResult;
import com.valteza.api.bean.exam.ExamResultResult;
import com.valteza.api.bean.exam.ResultRankListResult;
import com.valteza.api.bean.exam.SubmitExamResult;
import com.valteza.api.bean.resource.CategoryListResult;
import com.valteza.api.impl.AbstractExamApi;
import com.valteza.comm.sync.SyncTask;
import com.valteza.comm.sync.SyncTaskInfo;
import com.valteza.comm.test.activity.i.SyncTaskHelper;
import com.valteza.service.ExamService;
import com.valteza.service.bean.exam.AnswerRecord;
import com.valteza.service.dao.AnswerRecordDao;
import com.valteza.service.synctask.paramBean.SubmitExamParamBean;
import com.valteza.service.synctask.paramBean.TaskInfo;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;

public abstract class AbstractExamService extends AbstractUserService._UserService implements
		ExamService {

	static class _ExamService extends AbstractExamService {
		/**
		 * Used for any page size of 1 or less, so both 0 and 1 ask for 10 items.
		 */
		static final int DEFAULT_PAGESIZE = 10;

		AnswerRecordDao answerRecordDao;
		SyncTaskHelper syncTaskHelper;

		public _ExamService(Context c) {
			super(c);
			this.answerRecordDao = new AnswerRecordDao(c);

			// Looked up by service name on the context; when it is null, the sync-task methods
			// return early or give an empty result.
			this.syncTaskHelper = (SyncTaskHelper) getContext().getSystemService(
					"synctask_service");
		}

		/**
		 * Sent as the platform argument of getCategorys; protected so a subclass can report
		 * another value.
		 */
		protected int getPlatform() {
			return 1;
		}

		@Override
		public CategoryListResult getCategorys(int parentId, int userType) {
			return AbstractExamApi.getInstance().getCategorys(getUserId(), parentId,
					userType, getPlatform());
		}

		@Override
		public ExamListResult getExams(int categoryId, int currentPage,
				int pageSize) {
			return AbstractExamApi.getInstance().getExams(categoryId, currentPage,
					pageSize <= 1 ? DEFAULT_PAGESIZE : pageSize);
		}

		@Override
		public ExamResult getExam(int examinationPaperId,
				int examinationPaperNum) {
			ExamResult result = AbstractExamApi.getInstance().getExam(examinationPaperId,
					examinationPaperNum);

			// Collect marking is skipped when the exam fetch failed or getUserId() is -1.
			if (result != null && result.resultCode == 0
					&& getUserId() != -1) {
				// Loads all of the user's collected papers as one page of Integer.MAX_VALUE and
				// marks the exam collected when both paper id and paper number match.
				ExamListResult2 result2 = AbstractExamApi.getInstance().getCollects(
						getUserId(), 1, Integer.MAX_VALUE);
				if (result2 != null && result2.resultCode == 0
						&& result2.data != null) {
					for (ExamListResult.Exam.Item item : result2.data) {
						if (item.examinationPaperId == result.info.examinationPaperId
								&& item.examinationPaperNum == result.info.examinationPaperNum) {
							result.info.collect = true;
							break;
						}
					}
				}
			}

			return result;
		}

		@Override
		public int getNewAnswerbatches(int examinationPaperId,
				int examinationPaperNum) {
			// The DAO lookups are scoped by paper id, paper number and the current user id.
			return answerRecordDao.getNewBatches(examinationPaperId,
					examinationPaperNum, getUserId());
		}

		@Override
		public int[] getAllAnswerbatches(int examinationPaperId,
				int examinationPaperNum) {
			return answerRecordDao.getAllbatches(examinationPaperId,
					examinationPaperNum, getUserId());
		}

		@Override
		public boolean deleteAnswerRecord(int answerbatches) {
			// Deletes by batch number alone, without a user filter.
			return answerRecordDao.delete(answerbatches);
		}

		@Override
		public SubmitExamResult submitExam(int answerbatches) {
			SubmitExamResult result = null;

			// Local result codes: 3 when no record exists for the batch, 2 when it was already
			// submitted, 4 when the answer JSON cannot be built; null is returned when the paper
			// fetch fails.
			AnswerRecord r = answerRecordDao.getAnswerRecord(answerbatches);
			if (r != null) {
				if (r.isHistory) {
					result = new SubmitExamResult();
					result.resultCode = 2;
				} else {
					// The paper is fetched again because getJsonStr needs its info to build the
					// submission.
					ExamResult erresult = AbstractExamApi.getInstance().getExam(
							r.paperId, r.paperNum);
					if (erresult != null
							&& erresult.resultCode == 0
							&& erresult.info != null) {
						try {
							result = AbstractExamApi.getInstance().submitExam(
									r.getJsonStr(erresult.info), r.associatedId);
						} catch (JSONException e) {
							e.printStackTrace();
							result = new SubmitExamResult();
							result.resultCode = 4;
						}

						if (result != null) {
							if (result.resultCode == 0) {
								// Marking the batch as history makes any later submitExam for it
								// return code 2 instead of sending it again.
								answerRecordDao.markHistory(answerbatches, true);
							}
						}
					}
				}
			} else {
				result = new SubmitExamResult();
				result.resultCode = 3;
			}

			return result;
		}

		@Override
		public void asyncSubmitExam(int answerbatches) {

			if (syncTaskHelper == null) {
				return;
			}

			SyncTaskInfo taskinfo = new SyncTaskInfo();

			// The TaskInfo becomes JSON and serves as the task id, which is how autoSubmitExam and
			// getSyncTaskInfo later recover the batch, type and user.
			TaskInfo info = new TaskInfo();
			info.id = answerbatches;
			info.taskType = TaskInfo.TYPE_EXAM;
			info.userId = getUserId();

			taskinfo.id = new Gson().toJson(info);
			taskinfo.name = "\u63d0\u4ea4\u8bd5\u5377";
			// New tasks start in the INVALID state and are passed to startTask that way.
			taskinfo.state = SyncTask.State.INVALID.getValue();

			// The param bean gets the context and batch number needed to run the submission.
			SubmitExamParamBean bean = new SubmitExamParamBean(getContext(),
					answerbatches);
			taskinfo.setParamBean(bean);

			syncTaskHelper.startTask(taskinfo);

		}

		@Override
		public void autoSubmitExam() {

			if (syncTaskHelper == null) {
				return;
			}

			// Only exam tasks are handled: those at progress 100 or more are deleted, the rest
			// restarted; a task whose id fails to parse is logged and skipped so the loop
			// continues.
			List<SyncTaskInfo> tasks = syncTaskHelper.getAllSyncTaskInfo();
			for (SyncTaskInfo item : tasks) {
				try {
					TaskInfo info = TaskInfo.parse(item);
					if (info.taskType == TaskInfo.TYPE_EXAM) {

						if (item.progress >= 100) {
							syncTaskHelper.deleteTask(item);
						} else {
							syncTaskHelper.startTask(item);
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public SparseArray<SyncTaskInfo> getSyncTaskInfo(int... answerbatches) {
			SparseArray<SyncTaskInfo> result;

			if (syncTaskHelper == null) {
				result = new SparseArray<SyncTaskInfo>();
				return result;
			}

			// Sorts the caller's array in place, as binarySearch requires, so the caller sees its
			// varargs array reordered.
			Arrays.sort(answerbatches);
			result = new SparseArray<SyncTaskInfo>();
			List<SyncTaskInfo> list = syncTaskHelper.getAllSyncTaskInfo();
			Gson gson = new Gson();
			// Keeps exam tasks of the current user whose batch was requested, keyed by batch
			// number; e.g. requesting (7, 3) with tasks for batches 3 and 9 returns only key 3.
			for (SyncTaskInfo i : list) {
				TaskInfo info = gson.fromJson(i.id, TaskInfo.class);
				if (info.userId == getUserId()
						&& info.taskType == TaskInfo.TYPE_EXAM) {
					int answerbatch = info.id;
					if (Arrays.binarySearch(answerbatches, answerbatch) >= 0) {
						result.put(answerbatch, i);
					}
				}
			}

			return result;
		}

		@Override
		public AnswerRecord getAnswerRecord(int answerbatches) {
			return answerRecordDao.getAnswerRecord(answerbatches);
		}

		@Override
		public ExamListResult2 getExamRecord(int currentPage, int pageSize) {
			return AbstractExamApi.getInstance().getExamRecord(currentPage,
					pageSize <= 1 ? DEFAULT_PAGESIZE : pageSize,
					getUserId());
		}

		@Override
		public Result deleteExamRecord(int examinationPaperId,
				int examinationPaperNum, int examPaperAnswerId,
				long digitalPaperId) {
			return AbstractExamApi.getInstance().deleteExamRecord(examinationPaperId,
					examinationPaperNum, examPaperAnswerId, digitalPaperId,
					getUserId());
		}

		@Override
		public ExamResultResult getExamResult(int examinationPaperId,
				int examinationPaperNum, int examPaperAnswerId,
				long digitalPaperId) {
			return AbstractExamApi.getInstance().getExamResult(examinationPaperId,
					examinationPaperNum, examPaperAnswerId, digitalPaperId,
					getUserId());
		}

		@Override
		public ExamRecordResult getExamRecord(int examinationPaperId,
				int examinationPaperNum, int examPaperAnswerId,
				long digitalPaperId) {
			return AbstractExamApi.getInstance().getExamRecord(examinationPaperId,
					examinationPaperNum, examPaperAnswerId, digitalPaperId,
					getUserId());
		}

		@Override
		public ExamListResult2 getErrorTopic(int currentPage, int pageSize) {
			return AbstractExamApi.getInstance().getErrorTopic(currentPage,
					pageSize <= 1 ? DEFAULT_PAGESIZE : pageSize, getUserId());
		}

		@Override
		public Result collect(int examinationPaperId, int examinationPaperNum) {
			return AbstractExamApi.getInstance().collect(examinationPaperId,
					examinationPaperNum, getUserId());
		}

		@Override
		public Result cancelCollect(int examinationPaperId,
				int examinationPaperNum) {
			return AbstractExamApi.getInstance().cancelCollect(examinationPaperId,
					examinationPaperNum, getUserId());
		}

		@Override
		public ExamListResult2 getCollects(int currentPage, int pageSize) {
			return AbstractExamApi.getInstance().getCollects(getUserId(), currentPage,
					pageSize <= 1 ? DEFAULT_PAGESIZE : pageSize);
		}

		@Override
		public ResultRankListResult getExamDenseRank(int examinationPaperId,
				int examinationPaperNum, int examPaperAnswerId,
				long digitalPaperId, int currentPage, int pageSize) {
			// A currentPage of -1 is also passed as a separate boolean flag, next to the page
			// number itself.
			return AbstractExamApi.getInstance().getExamDenseRank(examinationPaperId,
					examinationPaperNum, examPaperAnswerId, digitalPaperId,
					currentPage == -1, getUserId(), currentPage,
					pageSize <= 1 ? DEFAULT_PAGESIZE : pageSize);
		}
	}

	/**
	 * Both newInstance variants delegate to newExamService, so each call builds a new _ExamService
	 * with its own DAO.
	 */
	public static AbstractExamService newInstance(Context c) {
		return newExamService(c);
	}

	public static AbstractExamService newInstance_2(Context c) {
		return newExamService(c);
	}

	public static AbstractExamService newExamService(Context c) {
		return new _ExamService(c);
	}

	public AbstractExamService(Context context) {
		super(context);
	}

}
