/*
 * Shows an exam's topics as a numbered grid under sticky headers by topic type, colours each cell
 * by whether a saved answer exists, and returns the user's choice to the hosting activity.
 * getBundle packs the exam, an answer-batch id and an optional time limit as arguments. onCreate
 * reads them, loads the answer record and arms a timer, and onViewCreated wires up the grid and
 * the submit button. Each click sets RESULT_OK with either a topic number or a submit flag and
 * finishes the activity, and callers read the reply back through getTopicNo and getSubmit.
 */
package com.valteza.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;
import com.valteza.api.bean.exam.ExamItemBean;
import com.valteza.service.ExamService;
import com.valteza.service.bean.exam.AnswerRecord;
import com.valteza.service.impl.AbstractExamService;
import com.valteza.worklearn.R;

public class AnswerSheetFragment extends Fragment {
	
	
	/**
	 * Filled in onCreate and read by MyAdapter; answerRecord stays null when the batch argument is
	 * -1, and every topic then shows as unanswered.
	 */
	ExamService examService;
	ExamItemBean examItemBean;
	AnswerRecord answerRecord;

	StickyGridHeadersGridView gridView;

	/**
	 * Keys shared by the argument bundle and the result intent; the SUBMIT and TOPICNO keys must
	 * match what getSubmit and getTopicNo read back.
	 */
	private static final String EXAMITEMBEAN = "examItemBean";
	private static final String ANSWERBATCHES = "answerbatches";
	private static final String HAVETIME = "haveTime";
	private static final String SUBMIT = "submit";
	private static final String TOPICNO = "topicNo";

	/**
	 * Created only when a time limit was passed; its single delayed message closes the activity.
	 */
	Handler handler;

	/**
	 * Returns the 1-based topic the user tapped, or 1 when the extra is absent, as on a submit
	 * result.
	 */
	public static int getTopicNo(Intent data) {
		return data.getIntExtra(TOPICNO, 1);
	}

	public static boolean getSubmit(Intent data) {
		return data.getBooleanExtra(SUBMIT, false);
	}
	
	

	/**
	 * haveTime is a delay in milliseconds after which the activity is finished; -1 means no limit.
	 */
	public static Fragment newFragment(ExamItemBean examItemBean, int answerbatches, long haveTime) {
		AnswerSheetFragment answerSheetFragment = new AnswerSheetFragment();
		Bundle bundle = getBundle(examItemBean, answerbatches, haveTime);
		answerSheetFragment.setArguments(bundle);
		return answerSheetFragment;
	}

	public static Fragment newFragment(ExamItemBean examItemBean, int answerbatches) {
		return newFragment(examItemBean, answerbatches, -1);
	}

	public static Bundle getBundle(ExamItemBean examItemBean, int answerbatches) {
		return getBundle(examItemBean, answerbatches, -1l);
	}

	public static Bundle getBundle(ExamItemBean examItemBean, int answerbatches, long haveTime) {
		Bundle bundle = new Bundle();
		bundle.putSerializable(EXAMITEMBEAN, examItemBean);
		bundle.putInt(ANSWERBATCHES, answerbatches);
		bundle.putLong(HAVETIME, haveTime);
		return bundle;
	}

	private ExamItemBean getExamItemBean() {
		return (ExamItemBean) getArguments().getSerializable(EXAMITEMBEAN);
	}

	/**
	 * Returns 0 when no arguments were set and -1 when the bundle lacks the key, so only a stored
	 * -1 or a missing key skips loading the answer record.
	 */
	private int getAnswerbatches() {
		return getArguments() == null ? 0 : getArguments().getInt(ANSWERBATCHES, -1);
	}

	private long getHaveTime() {
		return getArguments() != null ? getArguments().getLong(HAVETIME, -1) : -1;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		examService = AbstractExamService.newInstance_2(getActivity());
		examItemBean = getExamItemBean();
		if (getAnswerbatches() != -1) {
			answerRecord = examService.getAnswerRecord(getAnswerbatches());
		}
		Log.d("1111", getHaveTime() + "");
		// The delay counts from fragment creation, and on expiry the activity finishes without
		// this fragment setting any result.
		if (getHaveTime() != -1) {
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					getActivity().finish();
				}
			};
			handler.sendEmptyMessageDelayed(0, getHaveTime());
		}

	}

	@Override
	public void onDestroy() {
		// the handler only exists when a time limit was given
		if (handler != null) {
			// Dropping the pending message keeps it from calling finish through getActivity after
			// the fragment is destroyed.
			handler.removeMessages(0);
		}
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.answersheet, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((TextView) view.findViewById(com.valteza.api.R.id.tv_title)).setText(examItemBean == null ? "" : examItemBean.name
				+ "");
		// Submitting returns only the submit flag, so getTopicNo on that result falls back to 1.
		View btn_submit = view.findViewById(R.id.btn_submit);
		btn_submit.setVisibility(View.VISIBLE);
		btn_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra(SUBMIT, true);
				getActivity().setResult(Activity.RESULT_OK, data);
				getActivity().finish();
			}
		});

		gridView = (StickyGridHeadersGridView) view.findViewById(com.valteza.api.R.id.gridview);

		gridView.setAdapter(new MyAdapter());
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// Grid positions are 0-based while topic numbers are 1-based, so tapping the first
				// cell returns 1.
				data.putExtra(TOPICNO, position + 1);
				getActivity().setResult(Activity.RESULT_OK, data);
				getActivity().finish();
			}
		});
		getActivity().setTitle(R.string.exam_answerSheet);

	}

	/**
	 * Supplies one cell per topic and a header id per topic; getCount returns 0 when the exam or
	 * its topic list is null, so the grid stays empty.
	 */
	class MyAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

		LayoutInflater mInflater;

		public MyAdapter() {
			mInflater = LayoutInflater.from(getActivity());
		}

		@Override
		public int getCount() {
			return examItemBean != null && examItemBean.data != null ? examItemBean.data.size() : 0;
		}

		@Override
		public ExamItemBean.Topic getItem(int position) {
			return examItemBean.data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The topic id doubles as the item id and is the same key used to look up the saved
			// answer in getView.
			return getItem(position).id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.answersheet_item, parent, false);
				// The item layout's root is used directly as the TextView, so this cast depends on
				// answersheet_item having a TextView root.
				holder.tv_title = (TextView) convertView;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_title.setText((position + 1) + "");
			// A topic counts as answered only when the record holds a non-empty answer for its id;
			// no record, no entry or an empty string all give exam_datika3, anything else gives
			// exam_datika1.
			String answer = answerRecord == null ? null : answerRecord.get(getItem(position).id);
			holder.tv_title.setBackgroundResource(answer == null || "".equals(answer) ? R.drawable.exam_datika3
					: R.drawable.exam_datika1);

			return convertView;
		}

		class ViewHolder {
			TextView tv_title;
		}

		@Override
		public long getHeaderId(int position) {
			// The header id is the topic's topicType, which getHeaderView turns into a section
			// title.
			return getItem(position).topicType;

		}

		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent) {
			HeaderViewHolder holder;
			if (convertView == null) {
				holder = new HeaderViewHolder();
				convertView = mInflater.inflate(R.layout.answersheet_type_head, null);
				holder.tv_title = (TextView) convertView.findViewById(com.valteza.api.R.id.tv_title);
				convertView.setTag(holder);
			} else {
				holder = (HeaderViewHolder) convertView.getTag();
			}

			// Types 1, 2 and 3 are labelled single-choice, multiple-choice and true/false; any
			// other type leaves the header text as it was.
			switch ((int) getHeaderId(position)) {
			default:
				break;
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

		class HeaderViewHolder {
			TextView tv_title;

		}

	}
}
