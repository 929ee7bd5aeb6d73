/*
 * Shows one exam question, picked by a 1-based topic number argument, with its options in a list
 * whose badges reflect the answers stored in the parent's AnswerRecord. onAttach captures the
 * parent, either an ExamFragment or an ExamAnalysisFragment, which supplies both the ExamResult
 * and the record. Under an ExamFragment, tapping an option writes to the record and refreshes the
 * list. Under an ExamAnalysisFragment, each option whose code is among the question's right
 * answers shows a check mark. Single-choice and true/false questions store one code, while
 * multi-choice questions store a comma-separated set that each tap toggles.
 */
package com.valteza.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valteza.api.bean.exam.ExamItemBean;
import com.valteza.api.bean.exam.ExamResult;
import com.valteza.service.bean.exam.AnswerRecord;
import com.valteza.worklearn.R;

public class TopicFragment extends Fragment{
	ExamFragment examFragment;
	ExamAnalysisFragment examAnalysisFragment;
	private static final String TOPICNO="topicNo";
	/**
	 * 参数范围：1-N
	 * @param topicNo 
	 * @return
	 */
	public static Fragment newFragment(int topicNo){
		TopicFragment f=new TopicFragment();
		Bundle b=new Bundle();
		b.putInt(TOPICNO, topicNo);
		f.setArguments(b);
		return f;
	}
	/**
	 * 值范围：1-N
	 * @return
	 */
	private int getTopicNo(){
		// Returns 0 when no arguments were set, and 1 when the key is absent from the arguments.
		return getArguments()==null?0:getArguments().getInt(TOPICNO, 1);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The two checks are independent. If both were set, getExamResult and getAnswerRecord
		// would prefer examFragment.
		if(getParentFragment() instanceof ExamFragment)
			this.examFragment=(ExamFragment) getParentFragment();
		if(getParentFragment() instanceof ExamAnalysisFragment)
			this.examAnalysisFragment=(ExamAnalysisFragment) getParentFragment();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.topic, container, false);
	}
	
	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Topic numbers are 1-based, so topic 3 reads index 2 of info.data.
		final ExamItemBean.Topic topic=getExamResult().info.data.get(getTopicNo()-1);
		final String topicType;
		// Type 1 is labelled single choice, 2 multiple choice and 3 true/false. Any other value is
		// labelled unknown.
		if(topic.topicType==1)
			topicType="单选题";
		else if(topic.topicType==2)
			topicType="多选题";
		else if(topic.topicType==3)
			topicType="判断题";
		else
			topicType="未知";
		((TextView)view.findViewById(R.id.tv_topic1)).setText(topicType);
		((TextView)view.findViewById(R.id.tv_topic2)).setText(topicType);
		((TextView)view.findViewById(R.id.tv_topic_content)).setText(Html.fromHtml("<font color='#CEECDD'>"+topicType+"占</font>"+topic.content));
		ListView answerListView=(ListView)view.findViewById(com.valteza.api.R.id.listView);
		answerListView.setAdapter(new BaseAdapter() {
			LayoutInflater layoutInflater=LayoutInflater.from(getActivity());
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				/**
				 * 选项
				 */
				ExamItemBean.Topic.Answer answer=getItem(position);
				ViewHolder holder;
				// Recycles row views and keeps their child views in a ViewHolder tag to avoid
				// repeated lookups.
				if (convertView == null) {
					convertView = layoutInflater.inflate(R.layout.answer_item, parent, false);
					holder = new ViewHolder();
					holder.tv_title = (TextView) convertView.findViewById(com.valteza.api.R.id.tv_title);
					holder.tv_no = (TextView) convertView.findViewById(R.id.tv_no);
					holder.iv_right=(ImageView) convertView.findViewById( R.id.iv_right);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				/**
				 * 对应的答案
				 */
				String answer2=getAnswerRecord().get(topic.id);
				String answers[];
				switch (topic.topicType) {
				case 3:
				case 1:
					// For single-choice and true/false questions, only the option whose trimmed
					// code equals the stored answer gets exam_xh. Every other option gets
					// exam_xh2.
					if(answer.answerCode==null||answer2==null||!answer.answerCode.trim().equals(answer2.trim()))
						holder.tv_no.setBackgroundResource(R.drawable.exam_xh2);
					else
						holder.tv_no.setBackgroundResource(R.drawable.exam_xh);
					break;
				case 2:
					// For a stored "A,C", options A and C get exam_xh and B gets exam_xh2. With
					// nothing stored, this branch sets no background.
					if(answer.answerCode!=null&&answer2!=null){
						boolean match=false;
						answers=answer2.split(",");
						int i=0,length=answers.length;
						for (; i < length; i++) {
							String ans=answers[i];
							if(answer.answerCode.trim().equals(ans.trim())){
								match=true;
								break;
							}
						}
						if(match)
							holder.tv_no.setBackgroundResource(R.drawable.exam_xh);
						else
							holder.tv_no.setBackgroundResource(R.drawable.exam_xh2);
					}
					break;
				default:
					holder.tv_no.setBackgroundResource(R.drawable.exam_xh2);
					break;
				}
				holder.tv_no.setText(answer.answerCode);
				holder.tv_title.setText(answer.answerContent+"");
				// Check marks are shown only in analysis mode.
				if(examAnalysisFragment!=null){
					if(topic.rightAnswers==null||answer.answerCode==null||"".equals(answer.answerCode)){
						holder.iv_right.setVisibility(View.GONE);
					}else{
						boolean right=false;
						// For rightAnswers "A,C", the icon is visible on A and C and hidden on the
						// others.
						answers= topic.rightAnswers.split(",");
						int i=0,length=answers.length;
						for (; i < length; i++) {
							String ans=answers[i];
							if(answer.answerCode.trim().equals(ans.trim())){
								right=true;
								break;
							}
						}
						if(right)
							holder.iv_right.setVisibility(View.VISIBLE);
						else
							holder.iv_right.setVisibility(View.GONE);
					}
				}
			
				return convertView;
			}
			
			@Override
			public long getItemId(int position) {
				return getItem(position).id;
			}
			
			@Override
			public ExamItemBean.Topic.Answer getItem(int position) {
				return topic.answerList.get(position);
			}
			
			@Override
			public int getCount() {
				// A null answerList gives an empty list instead of a failure.
				return (topic.answerList==null)?0:topic.answerList.size();
			}
			class ViewHolder {
				TextView tv_no;
				TextView tv_title;
				ImageView iv_right;
			}
		});
		// Only an exam parent makes options tappable, so analysis mode is read-only.
		if(examFragment!=null){
			answerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					ExamItemBean.Topic.Answer answer=topic.answerList.get(position);
					switch (topic.topicType) {
					case 3:
					case 1:
						// Each tap replaces the single stored code.
						examFragment.getAnswerRecord().put(topic.id, answer.answerCode);
						break;
					case 2:
						String answer2=getAnswerRecord().get(topic.id);
						if(answer2==null){
							examFragment.getAnswerRecord().put(topic.id, answer.answerCode);
						}else{
							// Toggles the tapped code. For stored "A,C", tapping C leaves ",A",
							// saved as "A", and tapping B gives ",A,C,B", saved as "A,C,B".
							boolean exist=false;
							String newAnswer="";
							String [] answers=answer2.split(",");
							for (String ans:answers) {
								if("".equals(ans.trim()))
									continue;
								if(answer.answerCode.trim().equals(ans.trim())){
									exist=true;
								}else{
									newAnswer+=","+ans.trim();
								}
							}
							if(!exist){
								newAnswer+=","+answer.answerCode.trim();
							}
							// When every code is removed, newAnswer stays "" and "" is stored, so
							// the question counts as unanswered.
							if(newAnswer.startsWith(","))
								examFragment.getAnswerRecord().put(topic.id, newAnswer.substring(1, newAnswer.length()));//过滤多余的逗号
							else
								examFragment.getAnswerRecord().put(topic.id, newAnswer);
							// This break is inside else. The null branch falls through to default,
							// which only breaks.
							break;
						}
					default:
						break;
					} 
					((BaseAdapter)parent.getAdapter()).notifyDataSetChanged();
				}
			});
		}
	}
	
	/**
	 * Returns null when neither parent type was found in onAttach.
	 */
	private ExamResult getExamResult(){
		return examFragment!=null ? examFragment.getExamResult() 
				: examAnalysisFragment!=null ? examAnalysisFragment.getExamResult(): null;
	}
	
	private AnswerRecord getAnswerRecord(){
		return examFragment!=null ? examFragment.getAnswerRecord() 
				: examAnalysisFragment!=null ? examAnalysisFragment.getAnswerRecord(): null;
	}
}
