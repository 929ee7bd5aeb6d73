/*
 * Feeds a list of per-course study hours into a ListView, with one row per entry of the result's
 * data list. The caller hands in a whole ClassHoursListResult through setClassHoursListResult and
 * must then refresh the list itself, because the setter does not call notifyDataSetChanged.
 * getView inflates myclasshours_item only when no recycled view is given and caches the row's four
 * TextViews in a ViewHolder stored as the view's tag.
 */
package com.valteza.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valteza.worklearn.R;
import com.valteza.worklearnbusi.bean.ClassHoursListResult;
import com.valteza.worklearnbusi.bean.ClassHoursListResult.ClassHours;

/**
 * 我的学时适配器
 * 
 */
public class ClassHoursAdapter extends BaseAdapter{

	/**
	 * Built from the constructor's context and reused for every row inflation.
	 */
	private LayoutInflater inflater;

	private ClassHoursListResult classHoursListResult;

	public ClassHoursAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return this.classHoursListResult == null || this.classHoursListResult.data == null ? 0 : classHoursListResult.data.size();
	}

	@Override
	public ClassHours getItem(int position) {
		// Has no null check of its own; it relies on getCount returning zero while the result or
		// its data is null, so the list does not ask for rows then.
		return this.classHoursListResult.data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are plain positions, so an id changes whenever the data list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ClassHours classHours = getItem(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// Passing the parent with attachToRoot false lets the layout's params apply while the
			// ListView adds the row itself.
			convertView = inflater.inflate(R.layout.myclasshours_item, parent, false);
			holder.tv_course = (TextView) convertView.findViewById(R.id.tv_course);
			holder.tv_pc_classhours = (TextView) convertView.findViewById(R.id.tv_pc_classhours);
			holder.tv_phone_classhours = (TextView) convertView.findViewById(R.id.tv_phone_classhours);
			holder.tv_all_classhours = (TextView) convertView.findViewById(R.id.tv_all_classhours);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A null or empty name shows as blank text; the hour values are appended to the 学时 suffix
		// as they are, e.g. 3 becomes "3学时".
		holder.tv_course.setText(TextUtils.isEmpty(classHours.name) ? "" : classHours.name);
		holder.tv_pc_classhours.setText(classHours.pcLearntime + "学时");// PC版
		holder.tv_phone_classhours.setText(classHours.mobileLearntime + "学时");// 手机版
		holder.tv_all_classhours.setText(classHours.totalLearntime + "学时");// 学时总数

		return convertView;
	}

	class ViewHolder {
		TextView tv_course; // 课程名称
		TextView tv_pc_classhours; // PC版学时
		TextView tv_phone_classhours; // 手机版学时
		TextView tv_all_classhours; // 总学时
	}

	public ClassHoursListResult getClassHoursListResult() {
		return classHoursListResult;
	}

	public void setClassHoursListResult(ClassHoursListResult classHoursListResult) {
		this.classHoursListResult = classHoursListResult;
	}

}
