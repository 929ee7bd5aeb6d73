package com.valteza.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valteza.activity.ContainerActivity;
import com.valteza.api.bean.exam.ExamRecordResult;
import com.valteza.api.bean.exam.ExamResult;
import com.valteza.api.bean.exam.ExamResultResult;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.activity.i.TitleBar;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.service.bean.exam.AnswerRecord;
import com.valteza.service.impl.AbstractExamService;
import com.valteza.worklearn.R;

import java.text.DecimalFormat;
import java.util.concurrent.Callable;

/**
 * 考试成绩：已提交的答卷取服务器成绩(examinationResult)，未能提交的答卷按本地答题记录计算
 */
public class ExamResultFragment extends ProgressFragment implements View.OnClickListener {

	private static final String PAPERID = "paperId";
	private static final String PAPERNUM = "paperNum";
	private static final String COUNTER = "counter";
	private static final String CREATETIME = "createTime";
	private static final String HISTORY = "history";
	private static final String RANKING = "ranking";
	private static final String EXAM = "exam";
	private static final String ANSWERBATCHES = "answerbatches";

	/**
	 * 从考试记录打开
	 */
	public static Bundle getBundle(int paperId, int paperNum, int counter, long createTime) {
		return getBundle(paperId, paperNum, counter, createTime, true, true);
	}

	/**
	 * @param history 是否从考试记录打开
	 * @param ranking 是否可以查看排名
	 */
	public static Bundle getBundle(int paperId, int paperNum, int counter, long createTime,
			boolean history, boolean ranking) {
		Bundle bundle = new Bundle();
		bundle.putInt(PAPERID, paperId);
		bundle.putInt(PAPERNUM, paperNum);
		bundle.putInt(COUNTER, counter);
		bundle.putLong(CREATETIME, createTime);
		bundle.putBoolean(HISTORY, history);
		bundle.putBoolean(RANKING, ranking);
		return bundle;
	}

	/**
	 * 未提交成功的答卷：成绩由本地答题记录计算，没有排名
	 */
	public static Bundle getBundle(ExamResult examResult, int answerbatches, boolean history) {
		Bundle bundle = new Bundle();
		bundle.putSerializable(EXAM, examResult);
		bundle.putInt(ANSWERBATCHES, answerbatches);
		bundle.putBoolean(HISTORY, history);
		return bundle;
	}

	private int getPaperId() {
		return getArguments().getInt(PAPERID, 0);
	}

	private int getPaperNum() {
		return getArguments().getInt(PAPERNUM, 0);
	}

	private int getCounter() {
		return getArguments().getInt(COUNTER, -1);
	}

	private long getCreateTime() {
		return getArguments().getLong(CREATETIME, -1);
	}

	private int getAnswerbatches() {
		return getArguments().getInt(ANSWERBATCHES, -1);
	}

	private boolean createView = false;
	private View contentView;
	private TitleBar titleBar;
	private AbstractExamService examService;
	private ExamResultResult examResultResult;
	private ExamResult examResult;
	private ExamRecordResult examRecordResult;
	private float score;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleBar = (TitleBar) getActivity().getSystemService("titlebar_service");
		examService = AbstractExamService.newInstance_2(getActivity());
		examResult = (ExamResult) getArguments().getSerializable(EXAM);
		if (examResult != null) {
			AnswerRecord answerRecord = examService.getAnswerRecord(getAnswerbatches());
			if (answerRecord != null && examResult.info != null) {
				examResultResult = answerRecord.getExamResult(examResult.info);
				score = answerRecord.getAnswerProfile(examResult.info).results;
			}
		} else {
			refresh();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.exam_result, container, false);
		View ranking = contentView.findViewById(R.id.btn_ranking);
		ranking.setVisibility(getArguments().getBoolean(RANKING, false) ? View.VISIBLE : View.GONE);
		ranking.setOnClickListener(this);
		contentView.findViewById(R.id.btn_analysis).setOnClickListener(this);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(contentView);
		if (getActivity() instanceof ContainerActivity) {
			titleBar.setTitle(getString(getArguments().getBoolean(HISTORY, false) ? R.string.exam_examHistory
					: R.string.exam_result));
		}
		createView = true;
		if (hasData() || examResult != null) {
			updateView();
		}
	}

	private boolean hasData() {
		return examResultResult != null && examResultResult.resultCode == 0;
	}

	@Override
	public void refresh() {
		super.refresh();
		if (createView && !hasData()) {
			setContentEmpty(true);
			setContentShown(false);
		}
		AsyncHelper.getInstance().async(new Callable<Data>() {
			@Override
			public Data call() throws Exception {
				Data d = new Data();
				d.examResultResult = examService.getExamResult(getPaperId(), getPaperNum(), getCounter(), getCreateTime());
				d.examResult = examService.getExam(getPaperId(), getPaperNum());
				d.examRecordResult = examService.getExamRecord(getPaperId(), getPaperNum(), getCounter(), getCreateTime());
				return d;
			}
		}, new AsyncHelper.UIRunnable<Data>() {
			@Override
			public void onPreExecute() {
			}

			@Override
			public void run(Data t) {
				examResultResult = t.examResultResult;
				examResult = t.examResult;
				examRecordResult = t.examRecordResult;
				// 得分以服务器答题记录为准
				if (examRecordResult != null && examRecordResult.resultCode == 0) {
					score = examRecordResult.totalPoints;
				}
				updateView();
			}
		});
	}

	private void updateView() {
		if (!createView) {
			return;
		}
		if (hasData()) {
			((TextView) contentView.findViewById(com.valteza.api.R.id.tv_title)).setText(examResultResult.name);
			((TextView) contentView.findViewById(R.id.tv_score)).setText(new DecimalFormat("0.#").format(score) + "分");
			StringBuilder detail = new StringBuilder("总分" + examResultResult.totalPoints + "分");
			if (examResultResult.data != null) {
				for (ExamResultResult.Item item : examResultResult.data) {
					detail.append("\n").append(item.topicType == 1 ? "单选题" : item.topicType == 2 ? "多选题" : item.topicType == 3 ? "判断题" : "未知")
							.append("：答对").append(item.rightNum).append("道，答错").append(item.wrongNum).append("道");
				}
			}
			((TextView) contentView.findViewById(R.id.tv_detail)).setText(detail);
			setContentEmpty(false);
			setContentShown(true);
		} else {
			setContentEmpty(true);
			setNetworkError(true);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		createView = false;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(getActivity(), ContainerActivity.class);
		intent.putExtra("showHomeBtn", true);
		switch (v.getId()) {
		case R.id.btn_ranking:
			intent.putExtra("className", ExamResultRankingFragment.class.getName());
			intent.putExtra("bundleExtra1", ExamResultRankingFragment.getBundle(getPaperId(), getPaperNum(), getCounter(), getCreateTime()));
			break;
		case R.id.btn_analysis:
			intent.putExtra("className", ExamAnalysisSheetFragment.class.getName());
			if (getArguments().containsKey(ANSWERBATCHES)) {
				intent.putExtra("bundleExtra1", ExamAnalysisSheetFragment.getBundle(examResult, getAnswerbatches()));
			} else if (examResult != null && examResult.resultCode == 0 && examRecordResult != null && examRecordResult.resultCode == 0) {
				intent.putExtra("bundleExtra1", ExamAnalysisSheetFragment.getBundle(examResult, examRecordResult));
			} else {
				intent.putExtra("bundleExtra1", ExamAnalysisSheetFragment.getBundle(getPaperId(), getPaperNum(), getCounter(), getCreateTime()));
			}
			break;
		default:
			return;
		}
		startActivity(intent);
	}

	class Data {
		ExamResultResult examResultResult;
		ExamResult examResult;
		ExamRecordResult examRecordResult;
	}
}
