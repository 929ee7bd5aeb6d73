/*
 * Lists categories from a CategoryListResult, one row per entry in its data list. The constructor
 * flag picks the row layout and the placeholder images for either courses or books. Leaf
 * categories (isLeaf equal to 1) get the second set of placeholders. getView reuses rows through
 * ViewHolder and loads each icon from imgUrl with ImageLoader. setCourseList only stores the
 * result, so the caller must refresh the list after calling it.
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

public class CategoryCoursesAdapter extends BaseAdapter {
	private CategoryListResult categoryListResult;
	ImageLoader imageLoader = ImageLoader.getInstance();
	private Context context;
	private int layoutId;
	private DisplayImageOptions options;
	/**
	 * Used only for rows whose isLeaf is 1; it differs from options only in its placeholder
	 * drawable.
	 */
	private DisplayImageOptions isleafOptions;
	/**
	 * True selects the courseware drawables and the course layout; false selects the book ones. In
	 * both, the placeholder shows while loading, for an empty uri and on failure, and images are
	 * cached in memory and on disk.
	 */
	public CategoryCoursesAdapter(Context context,boolean isCourseAdapter) {
		this.context = context;
		layoutId = 0;
		if(isCourseAdapter){
			options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.courseware_category)
			.showImageForEmptyUri(R.drawable.courseware_category)
			.showImageOnFail(R.drawable.courseware_category)
			.cacheInMemory(true).cacheOnDisc(true).considerExifParams(false)
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
			
			isleafOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.courseware_category2)
			.showImageForEmptyUri(R.drawable.courseware_category2)
			.showImageOnFail(R.drawable.courseware_category2)
			.cacheInMemory(true).cacheOnDisc(true).considerExifParams(false)
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
			layoutId = R.layout.courses_category_list_item;
		}else{
			options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.book_category)
			.showImageForEmptyUri(R.drawable.book_category)
			.showImageOnFail(R.drawable.book_category)
			.cacheInMemory(true).cacheOnDisc(true).considerExifParams(false)
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
			isleafOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.book_category2)
			.showImageForEmptyUri(R.drawable.book_category2)
			.showImageOnFail(R.drawable.book_category2)
			.cacheInMemory(true).cacheOnDisc(true).considerExifParams(false)
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
			
			layoutId = R.layout.books_category_list_item;
		}
		
	}

	@Override
	public int getCount() {

		// A missing result or data list gives zero rows, so the list never asks getItem for a row
		// while data is null.
		return categoryListResult == null || categoryListResult.data == null ? 0 : categoryListResult.data.size();
	}

	@Override
	public CategoryBean getItem(int position) {

		// Has no null or range check, so it is valid only for positions below getCount.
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
			// Inflated against the parent but not attached to it, so the row gets the parent's
			// layout parameters and the list adds the row itself.
			convertView = LayoutInflater.from(context).inflate(layoutId, parent,
					false);
			viewHolder = new ViewHolder();
			viewHolder.iv_icon = (ImageView) convertView
					.findViewById(R.id.iv_category_item_icon);
			viewHolder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_category_item_title);
			viewHolder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_category_item_content);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if(1 == categoryBean.isLeaf){
			imageLoader.displayImage(categoryBean.imgUrl, viewHolder.iv_icon, isleafOptions);
		}else{
			imageLoader.displayImage(categoryBean.imgUrl, viewHolder.iv_icon, options);
		}
		
		// String.valueOf turns a null name into the text "null" instead of failing.
		viewHolder.tv_title.setText(new StringBuilder(String.valueOf(categoryBean.name)).toString());
		viewHolder.tv_content.setText(categoryBean.memo);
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
	}
}
