/*
 * Holds an answer batch id and a Context, and builds a task that submits the exam through
 * AbstractExamService. The task reports START at 0 first. It ends with STOP at 100 and returns
 * true only when resultCode is 0. Any other result ends with STOP at 0 and returns false. stop()
 * and delete() are empty, so a submission cannot be interrupted once started.
 */
package com.valteza.service.synctask.paramBean;

import android.content.Context;

import com.valteza.api.bean.Result;
import com.valteza.comm.sync.SyncTask;
import com.valteza.comm.sync.imp.synctask.ParamBean;
import com.valteza.comm.sync.imp.synctask.SimpleSyncTask;
import com.valteza.service.impl.AbstractExamService;

/**
 * @ClassName: SubmitExamParamBean
 * @Description: 提交考试成绩参数
 */
public class SubmitExamParamBean extends ParamBean {
	private static String ANSWERBATCHES = "answerbatches";
	private Context mContext;

	public SubmitExamParamBean(Context mContext) {
		super();
		this.mContext = mContext;
	}

	public SubmitExamParamBean(Context mContext, int answerbatches) {
		super();
		this.mContext = mContext;
		setAnswerbatches(answerbatches);
	}

	/**
	 * 设置考试批次id
	 * 
	 * @param answerbatches
	 */
	public void setAnswerbatches(int answerbatches) {
		param.put(ANSWERBATCHES, String.valueOf(answerbatches));
	}

	/**
	 * 获取考试批次id
	 * 
	 * @return
	 */
	public int getAnswerbatches() {
		String answerbatches = param.get(ANSWERBATCHES);
		// Returns -1 when unset or empty, and that value is still passed to submitExam.
		return answerbatches != null && !"".equals(answerbatches) ? Integer
				.valueOf(answerbatches) : -1;
	}

	@Override
	public SyncTask<?> getSyncTask() {
		return new SimpleSyncTask<Boolean>(
				new SimpleSyncTask.SimpleCallable<Boolean>() {

					@Override
					public Boolean call() throws Exception {
						stateChange(SyncTask.State.START, 0);
						AbstractExamService abstractExamService = AbstractExamService
								.newInstance_2(mContext);
						Result result = abstractExamService
								.submitExam(getAnswerbatches());
						Boolean ret = false;
						// Failure also ends as STOP, not ERROR, and differs from success only by
						// progress 0 and the false return.
						if (result != null && result.resultCode == 0) {
							stateChange(SyncTask.State.STOP, 100);
							ret = true;
						} else {
							stateChange(SyncTask.State.STOP, 0);
						}
						return ret;
					}

					@Override
					public void stop() {
					}

					@Override
					public void delete() {
					}
				});
	}

}
