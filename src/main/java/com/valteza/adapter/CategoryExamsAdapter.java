/*
 * Lists exam categories from a CategoryListResult with one fixed row layout, one row per entry in
 * its data list. Each row shows an icon chosen by whether the category is a leaf, plus the name,
 * the memo and the number of exam papers. setCourseList only stores the result, so the caller must
 * refresh the list after calling it.
 */
package com.valteza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.valteza.api.bean.resource.CategoryBean;
import com.valteza.api.bean.resource.CategoryListResult;
import com.valteza.worklearn.R;

public class CategoryExamsAdapter extends BaseAdapter {
	private CategoryListResult categoryListResult;
	ImageLoader imageLoader = ImageLoader.getInstance();
	private Context context;
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.exam_category1)
			.showImageOnFail(R.drawable.exam_category1)
			.cacheInMemory(true).cacheOnDisc(true).considerExifParams(false)
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

	public CategoryExamsAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {

		// Zero rows when the result or its data list is missing.
		return categoryListResult == null || categoryListResult.data == null ? 0
				: categoryListResult.data.size();
	}

	@Override
	public CategoryBean getItem(int position) {

		// Has no null or range check; valid only for positions below getCount.
		return categoryListResult.data.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CategoryBean categoryBean = getItem(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			int layoutId = R.layout.exams_category_list_item;
			convertView = LayoutInflater.from(context).inflate(layoutId, parent,
					false);
			viewHolder = new ViewHolder();
			viewHolder.iv_icon = (ImageView) convertView
					.findViewById(R.id.iv_category_item_icon);
			viewHolder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_category_item_title);
			viewHolder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_category_item_content);
			viewHolder.tv_counts = (TextView) convertView
					.findViewById(R.id.tv_exam_counts);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// The icon is a local drawable, not loaded from a url: exam_category2 when isLeaf is 1,
		// otherwise exam_category1.
		viewHolder.iv_icon.setImageResource(categoryBean.isLeaf == 1 ? R.drawable.exam_category2
				: R.drawable.exam_category1);
		// String.valueOf turns a null name into the text "null".
		viewHolder.tv_title.setText(new StringBuilder(String.valueOf(categoryBean.name)).toString());
		viewHolder.tv_content.setText(categoryBean.memo);
		// The count gets the suffix 套; e.g. an examPaperCnt of 12 shows as "12套".
		viewHolder.tv_counts.setText(new StringBuilder(categoryBean.examPaperCnt+"").append("套").toString());
		return convertView;
	}

	public CategoryListResult getCourseList() {
		return categoryListResult;
	}

	public void setCourseList(CategoryListResult categoryListResult) {
		this.categoryListResult = categoryListResult;
	}

	class ViewHolder {
		ImageView iv_icon;
		TextView tv_title;
		TextView tv_content;
		TextView tv_counts;
	}
}
