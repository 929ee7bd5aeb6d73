/*
 * Shows the answer analysis of an exam, with one ViewPager page per topic, and can be set up in
 * three ways: from an exam plus a practice record, from paper id/number/counter/create time, or
 * from an exam plus an answer batch. onCreate reads the arguments and takes an AnswerRecord from
 * examService by batch, or else builds one from the record. If that still leaves no usable data,
 * refresh fetches the exam and record through AsyncHelper. The content view is inflated in
 * onCreateView but installed only in onActivityCreated. The createView flag keeps updateView and
 * refresh from touching views that do not exist yet or have been destroyed.
 */
package com.valteza.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.valteza.activity.ContainerActivity;
import com.valteza.api.bean.exam.ExamRecordResult;
import com.valteza.api.bean.exam.ExamResult;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.activity.i.TitleBar;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.service.ExamService;
import com.valteza.service.bean.exam.AnswerRecord;
import com.valteza.service.impl.AbstractExamService;
import com.valteza.worklearn.R;

import java.util.concurrent.Callable;

/**
 * 答案解析：包括正确答案，我的答案，解析
 */
public class ExamAnalysisFragment extends ProgressFragment {
	ExamResult examResult;
	ExamRecordResult examRecordResult;
	AnswerRecord answerRecord;
	/**
	 * True only between onActivityCreated and onDestroyView; updateView does nothing while it is
	 * false.
	 */
	private boolean createView = false;
	/**
	 * Inflated in onCreateView and passed to setContentView later, so lookups through it are valid
	 * only once createView is true.
	 */
	View contentView;
	StickyGridHeadersGridView gridView;
	ExamService examService;

	// exam:examResult, examRecord:examRecordResult
	// 如果想重现练习记录，需要传入这两个参数
	private static final String EXAM = "exam", EXAMRECORD = "examRecord",
			TOPICNO = "topicNo";

	/**
	 * 根据练习记录构建AnswerRecord，答案不写入数据库
	 */
	private void initAnswerRecord() {
		// A missing record or a nonzero resultCode leaves answerRecord null, which makes hasData
		// false and the pager count 0.
		if (examRecordResult == null || examRecordResult.resultCode != 0) {
			answerRecord = null;
			return;
		}
		SparseArray<String> data = new SparseArray<String>();
		if (examRecordResult.data != null) {
			for (ExamRecordResult.Item item : examRecordResult.data) {
				// Answers are keyed by topicManageId; if an id appears twice, SparseArray.put
				// keeps the later answer.
				data.put(item.topicManageId, item.answer);
			}
		}
		answerRecord = new AnswerRecord(data) {

			@Override
			public void putDB(int qusetionId, String value) {
			}
		};
	}

	/**
	 * 构建方式1：传入试卷和练习记录
	 */
	public static Fragment newFragment(ExamResult examResult, ExamRecordResult examRecordResult, int topicNo) {
		ExamAnalysisFragment f = new ExamAnalysisFragment();
		f.setArguments(getBundle(examResult, examRecordResult, topicNo));
		return f;
	}

	public static Bundle getBundle(ExamResult examResult, ExamRecordResult examRecordResult, int topicNo) {
		Bundle bundle = new Bundle();
		bundle.putSerializable(EXAM, examResult);
		bundle.putSerializable(EXAMRECORD, examRecordResult);
		bundle.putSerializable(TOPICNO, topicNo);
		return bundle;
	}
	
	/*
	 * 构建方式2：根据paperId,paperNum,counter,createTime获取试卷和用户的答案
	 */
	private static final String PAPERID = "paperId", PAPERNUM = "paperNum",
			COUNTER = "counter", CREATETIME = "createTime";

	private int getPaperId() {
		return getArguments() != null ? getArguments().getInt(PAPERID, 0) : 0;
	}

	private int getPaperNum() {
		return getArguments() != null ? getArguments().getInt(PAPERNUM, 0) : 0;
	}

	private int getCounter() {
		// -1 is the default for a missing counter, unlike 0 for paper id and number.
		return getArguments() != null ? getArguments().getInt(COUNTER, -1) : -1;
	}

	private long getCreateTime() {
		return getArguments() != null ? getArguments().getLong(CREATETIME, -1)
				: -1;
	}

	public static Fragment newFragment(int paperId, int paperNum, int counter,
			long createTime, int topicNo) {
		ExamAnalysisFragment f = new ExamAnalysisFragment();
		f.setArguments(getBundle(paperId, paperNum, counter, createTime, topicNo));
		return f;
	}

	public static Bundle getBundle(int paperId, int paperNum, int counter,
			long createTime, int topicNo) {
		Bundle bundle = new Bundle();
		bundle.putInt(PAPERID, paperId);
		bundle.putInt(PAPERNUM, paperNum);
		bundle.putInt(COUNTER, counter);
		bundle.putLong(CREATETIME, createTime);
		bundle.putSerializable(TOPICNO, topicNo);
		return bundle;
	}

	/**
	 * 构建方式3：传入试卷和答题批次，由examService获取AnswerRecord
	 */
	private static final String ANSWERBATCHES = "answerbatches";

	public static Fragment newFragment(ExamResult examResult, int answerbatches, int topicNo) {
		ExamAnalysisFragment f = new ExamAnalysisFragment();
		f.setArguments(getBundle(examResult, answerbatches, topicNo));
		return f;
	}

	public static Bundle getBundle(ExamResult examResult, int answerbatches, int topicNo) {
		Bundle bundle = new Bundle();
		bundle.putSerializable(EXAM, examResult);
		// The Integer is boxed as a Serializable, which getAnswerbatches can still read back with
		// getInt.
		bundle.putSerializable(ANSWERBATCHES, answerbatches);
		bundle.putSerializable(TOPICNO, topicNo);
		return bundle;
	}

	private ExamResult getExam() {
		return (ExamResult) getArguments().getSerializable(EXAM);
	}

	private ExamRecordResult getExamRecord() {
		return (ExamRecordResult) getArguments().getSerializable(EXAMRECORD);
	}

	private int getAnswerbatches() {
		// Returns -1 when the key is absent, as in the other two modes, so onCreate asks
		// examService only in mode 3; it returns 0 only when there are no arguments at all.
		return getArguments() == null ? 0 : getArguments().getInt(ANSWERBATCHES,
				-1);
	}
	
	private int getTopicNo() {
		return getArguments() != null ? getArguments().getInt(TOPICNO, 0) : 0;
	}

	private TitleBar titleBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleBar = (TitleBar) getActivity().getSystemService(
				"titlebar_service");
		// The service must exist before getAnswerRecord below and before any refresh.
		examService = AbstractExamService.newInstance_2(getActivity());
		examResult = getExam();
		examRecordResult = getExamRecord();
		if (getAnswerbatches() != -1) {
			answerRecord = examService.getAnswerRecord(getAnswerbatches());
		}
		// A batch record from the service wins; the practice record is only a fallback when the
		// service returned null or no batch was given.
		if (answerRecord == null) {
			initAnswerRecord();
		}

		// Mode 2 never has an exam in its arguments, so it always reaches refresh here.
		if (!hasData()) {
			refresh();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.exam, container, false);
		ViewPager viewPager = (ViewPager) contentView.findViewById(com.valteza.api.R.id.viewPager);
		viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
			@Override
			public int getCount() {
				// Stays 0 until the exam has topic data and answerRecord is set; updateView calls
				// notifyDataSetChanged so pages appear once loading finishes.
				return examResult != null && examResult.resultCode == 0
						&& examResult.info != null && examResult.info.data != null
						&& answerRecord != null ? examResult.info.data.size() : 0;
			}

			@Override
			public Fragment getItem(int position) {
				// Topic numbers are 1-based, so page index 0 becomes topic 1.
				return TopicFragment.newFragment(position + 1);
			}
		});

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				((TextView) contentView.findViewById(R.id.tv_topicNo)).setText(Html.fromHtml("<font color='#0F9E59'>" + (position + 1) + "</font>" + "/" + examResult.info.data.size()));
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		contentView.findViewById(R.id.exam_info1).setBackgroundResource(R.drawable.topic_bg);
		contentView.findViewById(R.id.exam_info2).setVisibility(View.GONE);
		contentView.findViewById(R.id.btn_submit).setVisibility(View.GONE);

		// contentView is not returned here; onActivityCreated hands it to setContentView.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(contentView);

		// The title is set only when the host is a ContainerActivity.
		if (getActivity() instanceof ContainerActivity) {
			titleBar.setTitle(getString(R.string.exam_answerAnalysis));
		}

		createView = true;
		// Modes 1 and 3 usually have data already; otherwise the refresh started in onCreate will
		// call updateView when it finishes.
		if (hasData()) {
			updateView();
		}
	}

	private boolean hasData() {
		return examResult != null
				&& examResult.resultCode == 0
				&& answerRecord != null;
	}

	/*
	 * 通过examService重新获取examResult和examRecordResult
	 */
	@Override
	public void refresh() {
		super.refresh();
		// Before the view exists, the progress and empty states cannot be toggled, so only the
		// fetch is started.
		if (createView) {
			if (!hasData()) {
				setContentEmpty(true);
				setContentShown(false);
			}
		}
		AsyncHelper.getInstance().async(new Callable<Data>() {
			@Override
			public Data call() throws Exception {
				Data d = new Data();
				// The fetch always uses the mode 2 arguments, whose defaults are 0, 0, -1 and -1
				// when they were not supplied.
				d.examResult = examService.getExam(getPaperId(),
						getPaperNum());
				d.examRecordResult = examService.getExamRecord(
						getPaperId(), getPaperNum(), getCounter(),
						getCreateTime());
				return d;
			}

		}, new AsyncHelper.UIRunnable<Data>() {
			@Override
			public void onPreExecute() {
			}

			@Override
			public void run(Data t) {
				// Both results are replaced and answerRecord is rebuilt from the new record, so a
				// batch record from onCreate does not survive a refresh.
				examResult = t.examResult;
				examRecordResult = t.examRecordResult;
				initAnswerRecord();
				updateView();
			}

		});
	}

	private void updateView() {
		if (createView) {
			if (hasData()) {
				((TextView) contentView.findViewById(com.valteza.api.R.id.tv_title)).setText(examResult.info.name);
				ViewPager viewPager = (ViewPager) contentView.findViewById(com.valteza.api.R.id.viewPager);
				viewPager.getAdapter().notifyDataSetChanged();
				// topicNo is 1-based; with the default 0 this asks for index -1, which ViewPager
				// clamps to the first page.
				viewPager.setCurrentItem(getTopicNo() - 1);
				
				((TextView) contentView.findViewById(R.id.tv_topicNo)).setText(Html.fromHtml("<font color='#0F9E59'>" + (viewPager.getCurrentItem() + 1) + "</font>" + "/" + examResult.info.data.size()));

				setContentEmpty(false);
				setContentShown(true);
			} else {
				// A failed or empty load shows the empty and network error states instead of the
				// pager.
				setContentEmpty(true);
				setNetworkError(true);
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cleared so that a refresh finishing after the view is gone leaves contentView alone.
		createView = false;
	}

	/**
	 * May return null until data loads, and returns a new object after each refresh.
	 */
	public AnswerRecord getAnswerRecord() {
		return answerRecord;
	}

	public ExamResult getExamResult() {
		return examResult;
	}

	/**
	 * Carries both fetched results from the background callable to the UI callback in one return
	 * value.
	 */
	class Data {
		ExamResult examResult;
		ExamRecordResult examRecordResult;

	}

}
