package com.valteza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valteza.api.bean.exam.ExamListResult;
import com.valteza.worklearn.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类下的试卷列表：每套试卷的每个编号一行
 */
public class ExamsAdapter extends BaseAdapter {
	private Context context;
	private List<ExamListResult.Exam.Item> items = new ArrayList<ExamListResult.Exam.Item>();

	public ExamsAdapter(Context context) {
		this.context = context;
	}

	public void setExamList(ExamListResult examListResult) {
		items.clear();
		if (examListResult != null && examListResult.data != null) {
			for (ExamListResult.Exam exam : examListResult.data) {
				if (exam.createNumList != null) {
					items.addAll(exam.createNumList);
				}
			}
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public ExamListResult.Exam.Item getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.exams_list_item, parent, false);
			convertView.findViewById(R.id.checkBox).setVisibility(View.GONE);
		}
		ExamListResult.Exam.Item item = getItem(position);
		((TextView) convertView.findViewById(R.id.tv_no)).setText(position + 1 + "");
		((TextView) convertView.findViewById(com.valteza.api.R.id.tv_title)).setText(item.getExamName());
		((TextView) convertView.findViewById(R.id.tv_content)).setText("共" + item.totalNum + "道题");
		return convertView;
	}
}
