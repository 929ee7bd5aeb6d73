/*
 * Lists exam records from an ExamListResult2, one numbered row each, and fills up to three
 * optional detail lines depending on which views the chosen layout contains. Edit mode is read
 * from the parent list's choice mode on each bind. The selected count is not tracked here: callers
 * set deleteSize, and it feeds the title pushed through setTitleDeleteState. Subclasses handle the
 * title and the look-button click.
 */
package com.valteza.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.valteza.api.bean.exam.ExamListResult;
import com.valteza.api.bean.exam.ExamListResult2;
import com.valteza.worklearn.R;

public abstract class ExamsAdapter2 extends BaseAdapter {
	/**
	 * Any of these views may be null when the layout lacks it; getView checks btn_look and the
	 * content views before use.
	 */
	class ViewHolder {
		Button btn_look;
		CheckBox checkBox;
		TextView tv_content;
		TextView tv_content2;
		TextView tv_content3;
		TextView tv_no;
		TextView tv_title;
	}

	private ExamListResult2 examListResult;
	/**
	 * Set by the caller; reset to 0 whenever a row is bound while the list is not in edit mode.
	 */
	private int deleteSize = 0;
	private Context context;
	private int layoutId;

	public ExamsAdapter2(Context context) {
		// Defaults to the standard exam row layout.
		this(context,R.layout.exams_list_item);
	}

	public ExamsAdapter2(Context context,int layoutId) {
		this.context = context;
		this.layoutId = layoutId;
	}

	public int getDeleteSize() {
		return deleteSize;
	}

	public void setDeleteSize(int deleteSize) {
		this.deleteSize = deleteSize;
	}

	@Override
	public int getCount() {
		return examListResult == null || examListResult.data == null ? 0 : examListResult.data.size();
	}

	@Override
	public ExamListResult.Exam.Item getItem(int position) {
		// No null or range check; callers must stay within getCount.
		return examListResult.data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ExamListResult.Exam.Item exam = getItem(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layoutId, parent,
					false);

			viewHolder = new ViewHolder();

			// 选框
			viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
			viewHolder.tv_title = (TextView) convertView.findViewById(com.valteza.api.R.id.tv_title);
			viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			
			viewHolder.tv_content2 = (TextView) convertView.findViewById(R.id.tv_content2);
			viewHolder.tv_content3 = (TextView) convertView.findViewById(R.id.tv_content3);
			viewHolder.tv_no = (TextView) convertView.findViewById(R.id.tv_no);
			viewHolder.btn_look = (Button) convertView.findViewById(R.id.btn_look_history);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String title = "";
		if (parent instanceof ListView) {
			int choiceMode = ((ListView) parent).getChoiceMode();
			// CHOICE_MODE_NONE means not editing: the checkbox is hidden and the count reset; any
			// other mode shows it with a title built from deleteSize.
			if (choiceMode == ListView.CHOICE_MODE_NONE) {// 当前是否处于编辑状态.
				viewHolder.checkBox.setVisibility(View.GONE);
				title = context.getString(R.string.myEvaluation);
				deleteSize = 0;
			} else {
				viewHolder.checkBox.setVisibility(View.VISIBLE);
				title = selectDeleteItem();
			}
		}
		
			// Pushed on every bind; the title stays empty when the parent is not a ListView.
			setTitleDeleteState(title);
		if(viewHolder.btn_look!=null){
			// The position is stored in the tag and parsed back in the listener, and a new
			// listener is attached on each bind.
			viewHolder.btn_look.setTag(position);
			viewHolder.btn_look.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = Integer.parseInt(v.getTag().toString());
					onclickLook(position);
				}
			});
		}
		// One-based row number, e.g. position 0 shows 1.
		viewHolder.tv_no.setText(position+1+"");
		viewHolder.tv_title.setText(new StringBuilder(String.valueOf(exam.getExamName())).toString());
		
		// Creation time and total question count, followed by a fixed completed label.
		if(viewHolder.tv_content!=null){
			viewHolder.tv_content.setText(Html.fromHtml((new StringBuilder(String.valueOf(
					 exam.createTime.getTimeStr())))
					.append("&nbsp;&nbsp;共"+ exam.totalNum+"道题&nbsp;&nbsp;<font color='#0F9E59'>已完成</font>").toString()));
		}
		// The wrong-answer span is appended only when failureNum is above zero, e.g. 3 appends
		// 做错3道 and 0 appends nothing.
		if(viewHolder.tv_content2!=null){
			viewHolder.tv_content2.setText(Html.fromHtml((new StringBuilder(String.valueOf(
					 exam.createTime.getTimeStr())))
					.append("&nbsp;&nbsp;共"+ exam.totalNum+"道题&nbsp;&nbsp;"+
							 (exam.failureNum>0?"<font color='#eb4444'>做错"+exam.failureNum+"道</font>":"")).toString()));
		}
		// Shows only the collection time.
		if(viewHolder.tv_content3!=null){
			viewHolder.tv_content3.setText(Html.fromHtml((new StringBuilder(String.valueOf("收藏时间："+exam.createTime.getTimeStr())
					)).toString()));
		}

		return convertView;
	}

	// 选择
	private String selectDeleteItem() {
		// A positive count gives selected + count + item, e.g. 2 selected; zero or less gives the
		// prompt string.
		String title;
		if (deleteSize > 0) {
			title = new StringBuilder(String.valueOf(  context.getString(R.string.selected))).append(
					deleteSize).append(context.getString(R.string.item))
					.toString();
		} else {
			title = context.getString(R.string.please_select_item);
		}
		return title;
	}

	public abstract void setTitleDeleteState(String title);
	public abstract void onclickLook(int position);
			

	public ExamListResult2 getExamList() {
		return examListResult;
	}

	public void setExamList(ExamListResult2 examListResult) {
		this.examListResult = examListResult;
	}
}
