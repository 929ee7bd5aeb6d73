/*
 * Shows an exam's answer sheet as a grid of numbered question cells under sticky headers by topic
 * type, with each cell's background showing whether the stored answer is right, wrong or absent.
 * The exam and answers arrive in one of three ways: as Serializable arguments (exam plus record,
 * or exam plus an answer batch id), or they are fetched in the background in refresh from paper
 * id, number, counter and create time. answerRecord comes from examService for a batch, or is
 * rebuilt from examRecordResult by initAnswerRecord. createView holds updateView back until
 * onActivityCreated has attached the content view. Tapping a cell opens ExamAnalysisFragment in a
 * ContainerActivity at that question's 1-based number.
 */
package com.valteza.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;
import com.valteza.activity.ContainerActivity;
import com.valteza.api.bean.exam.ExamItemBean;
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
 * 答题详情
 */
public class ExamAnalysisSheetFragment extends ProgressFragment {
	private TitleBar titleBar;
	View contentView;

	private static final String PAPERID = "paperId";
	private static final String PAPERNUM = "paperNum";
	private static final String CREATETIME = "createTime";
	private static final String COUNTER = "counter";
	private static final String EXAM = "exam";
	private static final String EXAMRECORD = "examRecord";
	private static final String ANSWERBATCHES = "answerbatches";

	private boolean createView = false;

	StickyGridHeadersGridView gridView;
	MyAdapter myAdapter;
	ExamService examService;
	ExamResult examResult;
	ExamRecordResult examRecordResult;
	AnswerRecord answerRecord;

	/**
	 * Builds an in-memory answer map keyed by topicManageId from a successful record result; for a
	 * duplicate id the later item replaces the earlier. A missing or failed result leaves
	 * answerRecord null, which makes hasData false.
	 */
	private void initAnswerRecord() {
		if (examRecordResult != null && examRecordResult.resultCode == 0) {
			SparseArray<String> data = new SparseArray<String>();
			if (examRecordResult.data != null) {
				for (ExamRecordResult.Item item : examRecordResult.data) {
					data.put(item.topicManageId, item.answer);

				}
			}
			// putDB does nothing, so answers shown on this sheet are never written back.
			answerRecord = new AnswerRecord(data) {

				@Override
				public void putDB(int qusetionId, String value) {

				}
			};
		} else {
			answerRecord = null;
		}
	}

	/**
	 * 创建一个Fragment
	 */
	public static Fragment newFragment(ExamResult examResult, ExamRecordResult examRecordResult) {
		ExamAnalysisSheetFragment examAnalysisFragment = new ExamAnalysisSheetFragment();

		Bundle bundle = new Bundle();
		bundle.putSerializable(EXAM, examResult);
		bundle.putSerializable(EXAMRECORD, examRecordResult);
		examAnalysisFragment.setArguments(bundle);
		return examAnalysisFragment;
	}

	/**
	 * 创建一个参数bundle
	 */
	public static Bundle getBundle(ExamResult examResult, ExamRecordResult examRecordResult) {

		Bundle bundle = new Bundle();
		bundle.putSerializable(EXAM, examResult);
		bundle.putSerializable(EXAMRECORD, examRecordResult);
		return bundle;
	}

	/**
	 * These four values are what refresh passes to getExam and getExamRecord when the exam must be
	 * loaded.
	 */
	public static Fragment newFragment(int paperId, int paperNum, int counter,
			long createTime) {
		ExamAnalysisSheetFragment examAnalysisFragment = new ExamAnalysisSheetFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(PAPERID, paperId);
		bundle.putInt(PAPERNUM, paperNum);
		bundle.putInt(COUNTER, counter);
		bundle.putLong(CREATETIME, createTime);
		examAnalysisFragment.setArguments(bundle);
		return examAnalysisFragment;
	}

	/**
	 * 创建一个参数bundle
	 */
	public static Bundle getBundle(int paperId, int paperNum, int counter,
			long createTime) {
		Bundle bundle = new Bundle();
		bundle.putInt(PAPERID, paperId);
		bundle.putInt(PAPERNUM, paperNum);
		bundle.putInt(COUNTER, counter);
		bundle.putLong(CREATETIME, createTime);
		return bundle;
	}

	public static Fragment newFragment(ExamResult examResult, int answerbatches) {
		ExamAnalysisSheetFragment examAnalysisFragment = new ExamAnalysisSheetFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable(EXAM, examResult);
		// The int is boxed to an Integer here, and getAnswerbatches reads it back with getInt.
		bundle.putSerializable(ANSWERBATCHES, answerbatches);
		examAnalysisFragment.setArguments(bundle);
		return examAnalysisFragment;
	}

	/**
	 * 创建一个参数bundle
	 */
	public static Bundle getBundle(ExamResult examResult, int answerbatches) {
		Bundle bundle = new Bundle();
		bundle.putSerializable(EXAM, examResult);
		bundle.putSerializable(ANSWERBATCHES, answerbatches);
		return bundle;
	}

	/**
	 * Unlike the getters below, these two call getArguments without a null check, so they expect a
	 * factory to have set the arguments; an absent key yields null.
	 */
	private ExamResult getExam() {
		return (ExamResult) getArguments().getSerializable(EXAM);
	}

	private ExamRecordResult getExamRecord() {
		return (ExamRecordResult) getArguments().getSerializable(EXAMRECORD);
	}

	private int getPaperId() {
		return getArguments() != null ? getArguments().getInt(PAPERID,0) : 0;
	}

	private int getPaperNum() {
		return getArguments() != null ? getArguments().getInt(PAPERNUM,0) : 0;
	}

	private int getCounter() {
		// A default of -1 marks counter, createTime and answerbatches as not given, while paper id
		// and number default to 0.
		return getArguments() != null ? getArguments().getInt(COUNTER,-1) : -1;
	}

	private long getCreateTime() {
		return getArguments() != null ? getArguments().getLong(CREATETIME,-1) : -1;
	}

	private int getAnswerbatches() {
		return getArguments() != null ? getArguments()
				.getInt(ANSWERBATCHES,-1) : -1;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleBar = (TitleBar) getActivity().getSystemService("titlebar_service");
		
		examService = AbstractExamService.newInstance_2(getActivity());
		
		examResult = getExam();
		
		examRecordResult = getExamRecord();
		// When a batch id is given, the record comes from the service, and only a null result
		// there falls back to building it from examRecordResult.
		if(getAnswerbatches() != -1)
			answerRecord = examService.getAnswerRecord(getAnswerbatches());
		
		if (answerRecord == null) {
			initAnswerRecord();
		}
		
		// A load starts only when the arguments did not already supply a successful exam and an
		// answer record.
		if (!hasData()) {
			refresh();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// contentView is attached later in onActivityCreated through setContentView; the return
		// below is ProgressFragment's own wrapper view.
		contentView = inflater.inflate(R.layout.answersheet, container, false);
		
		gridView = (StickyGridHeadersGridView)contentView.findViewById(com.valteza.api.R.id.gridview);
		
		myAdapter = new MyAdapter();
		gridView.setAdapter(myAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					Intent intent = new Intent(getActivity(),
							ContainerActivity.class);
					intent.putExtra("className", ExamAnalysisFragment.class.getName());
					intent.putExtra("showHomeBtn", true);
					
					// The next screen gets both results when exam and record succeeded, or the
					// exam plus the batch id when only the exam did, or otherwise the paper
					// identifiers so it loads them itself. position + 1 turns the third cell
					// (position 2) into question 3.
					if(examResult != null && examResult.resultCode == 0){
						
						if(examRecordResult != null && examRecordResult.resultCode == 0){
							
							intent.putExtra("bundleExtra1", ExamAnalysisFragment.getBundle(examResult, examRecordResult, position + 1));
							
						} else {
							
							intent.putExtra("bundleExtra1", ExamAnalysisFragment.getBundle(examResult, getAnswerbatches(), position + 1));
							
						}
						
					} else {
						
						intent.putExtra("bundleExtra1", ExamAnalysisFragment.getBundle(getPaperId(), getPaperNum(), getCounter(), getCreateTime(),position + 1));
				
					}
					
					startActivity(intent);
			}
		});
		
		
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
		
		if (getActivity() instanceof ContainerActivity) {
			titleBar.setTitle(getString(R.string.exam_answerAnalysis));

		}
		
		// This flag is set only once the content view is attached, and every updateView call made
		// before this point does nothing.
		createView = true;
		if (hasData()) {
			updateView();
		}
	}

	private boolean hasData() {
		// This is true only for a successful exam (resultCode 0) together with a non-null
		// answerRecord.
		return examResult == null || examResult.resultCode!=0 || answerRecord == null ? false
				: true;
	}

	@Override
	public void refresh() {
		super.refresh();
		// The loading state is shown only when a view exists and nothing usable is on screen yet.
		if (createView && !hasData()) {
			setContentEmpty(true);
			setContentShown(false);
		}
		// 异步执行获取资源
		AsyncHelper.getInstance().async(new Callable<Data>() {
					@Override
					public Data call() throws Exception {
						Data data = new Data();
						data.examResult = examService.getExam(getPaperId(),getPaperNum());
						data.examRecordResult = examService.getExamRecord(getPaperId(),getPaperNum(),getCounter(),getCreateTime());
						return data;
					}
				}, new AsyncHelper.UIRunnable<Data>() {
					@Override
					public void onPreExecute() {
					}

					@Override
					public void run(Data t) {
						examResult = t.examResult;
						examRecordResult = t.examRecordResult;
						// This rebuilds answerRecord from the freshly fetched record, replacing
						// any record that was loaded from a batch.
						initAnswerRecord();
						updateView();
					}
				});
	}

	private void updateView() {
		if (createView) {
			if (hasData()) {
				
				TextView tv_title = (TextView)contentView.findViewById(com.valteza.api.R.id.tv_title);
				
				// A null info gives an empty title; otherwise name is concatenated to text.
				tv_title.setText(examResult.info == null ? "" : examResult.info.name+"");
				
				myAdapter.notifyDataSetChanged();

				setContentEmpty(false);
				setContentShown(true);
			} else {
				// A failed or incomplete load shows the empty state with the network-error flag
				// set.
				setContentEmpty(true);
				setNetworkError(true);
			}
		}
	}

	/**
	 * Carries both fetch results from the background call to the UI-thread callback.
	 */
	class Data {
		ExamResult examResult;
		ExamRecordResult examRecordResult;
	}
	
	class MyAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter{
		
		LayoutInflater mInflater;
		
		MyAdapter(){
			mInflater = LayoutInflater.from(getActivity());
		}

		@Override
		public int getCount() {
			// The count is 0 when any level is missing, so getItem is only asked for rows that
			// exist.
			return examResult != null && examResult.info != null && examResult.info.data != null ? examResult.info.data.size() : 0;
		}

		@Override
		public ExamItemBean.Topic getItem(int position) {
			return examResult.info.data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return getItem(position).id;
		}
		
		private boolean isRight(int position){
			boolean isRight = false;
			// A cell is right only when a record exists and AnswerRecord.isRight accepts the
			// stored answer for that topic id.
			if(answerRecord == null || (isRight = AnswerRecord.isRight(getItem(position), answerRecord.get(getItem(position).id))) == false){
				return false;
			}
			
			return isRight;
		}
		
		private boolean isWrong(int position){
			boolean isWrong = false;
			if(answerRecord != null) {
				String data = answerRecord.get(getItem(position).id);
				// A null or blank stored answer counts as unanswered, not wrong; it is wrong only
				// when non-blank and rejected by isRight.
				if(data == null || "".equals(data.trim()) || 
						!(isWrong = (AnswerRecord.isRight(getItem(position), data) !=true))) {
					return false;
					
				}
			}
			return isWrong;
		}

		class ViewHolder {
			TextView tv_title;
		}
		
		class HeaderViewHolder {
			TextView tv_title;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.answersheet_item,parent, false);
				// The root of the item layout is the TextView itself.
				holder.tv_title = (TextView)convertView;
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			holder.tv_title.setText((position+1)+"");
			
			// Right is checked first, then wrong, and anything else gets the unanswered
			// background.
			holder.tv_title.setBackgroundResource(isRight(position) ? 
			R.drawable.exam_datika1 : isWrong(position) ? R.drawable.exam_datika2 : R.drawable.exam_datika3);
			
			return convertView;
		}

		@Override
		public long getHeaderId(int position) {
			// The sticky grid puts consecutive items with the same header id under one header, so
			// topics of one type must be adjacent to share a heading.
			return getItem(position).topicType;
		}

		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent) {
			HeaderViewHolder holder;
			if(convertView == null){
				holder = new HeaderViewHolder();
				convertView = mInflater.inflate(R.layout.answersheet_type_head,null);
				holder.tv_title = (TextView)convertView.findViewById(com.valteza.api.R.id.tv_title);
				
				convertView.setTag(holder);
			} else {
				holder = (HeaderViewHolder)convertView.getTag();
			}
			
			// Types 1, 2 and 3 get single-choice, multiple-choice and true/false labels; other
			// values set no text.
			switch((int)getHeaderId(position)){
			case 1:
				holder.tv_title.setText("单选题");
				break;
			case 2:
				holder.tv_title.setText("多选题");
				break;
			case 3:
				holder.tv_title.setText("判断题");
				break;
			}
			
			return convertView;
		}
		
	}

}
