/*
 * Binds news headlines to rows showing the title, summary, comment count, creation time and an
 * optional thumbnail. Rows without fileUrl hide the thumbnail and allow a longer summary than rows
 * that have one.
 */
package com.valteza.adapter;

import android.annotation.SuppressLint;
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
import com.valteza.api.bean.news.TitleBarItemListResult;
import com.valteza.api.bean.news.TitleBarItemListResult.Data;
import com.valteza.worklearn.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NewsItemAdapter extends BaseAdapter {
	private TitleBarItemListResult itemListResult;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Thumbnails fall back to news_item_icon for empty or failed URLs and are stretched to the
	 * view's exact size.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.news_item_icon)
			.showImageOnFail(R.drawable.news_item_icon)
			.cacheInMemory(true).cacheOnDisc(true)
			.considerExifParams(false)
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.build();
	
	private Context mContext;
	public NewsItemAdapter(Context context) {
		mContext=context;
	}

	public TitleBarItemListResult getData() {
		return itemListResult;
	}

	public void setData(TitleBarItemListResult data) {
		this.itemListResult = data;
	}

	@Override
	@SuppressLint("NewApi") 
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {

			// Inflated without a parent, so the root's layout attributes from the XML are not
			// applied.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.news_item_news, null);
			holder = new ViewHolder();
	
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_item_icon);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_item_title);
			holder.tv_about = (TextView) convertView.findViewById(R.id.tv_item_about);
			holder.tv_comment = (TextView) convertView.findViewById(R.id.tv_item_comment);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_item_date);
			convertView.setTag(holder);
		
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
	
		Data item=getItem(position);
		holder.tv_title.setText(item.title);
		// When about is not null, the branches below replace this full summary with a possibly
		// shortened one.
		holder.tv_about.setText(item.about);
		// The comment count and the comment string resource are joined with no separator.
		holder.tv_comment.setText(item.replyCont+mContext.getString(R.string.comment));
		holder.tv_date.setText(dateTime(item.createTime));
		
		// Without an image, the summary keeps its first 35 characters; with one, it keeps its
		// first 25. A 40-character summary is therefore cut to 35 or to 25 characters.
		if(item.fileUrl == null) {
			holder.iv_icon.setVisibility(View.GONE);
			
			if(item.about!=null){
				if(item.about.length()>35){
					holder.tv_about.setText(item.about.substring(0,35));
				}else{
					holder.tv_about.setText(item.about);
				}
			}
			
		} else {
			holder.iv_icon.setVisibility(View.VISIBLE);
			imageLoader.displayImage(item.fileUrl, holder.iv_icon, options);
			if(item.about!=null){
				if(item.about.length()>25){
					holder.tv_about.setText(item.about.substring(0,25));
				}else{
					holder.tv_about.setText(item.about);
				}
			}
		}
		
		return convertView;
	}
	@SuppressLint("SimpleDateFormat") 
	private String dateTime(long time){
		// A new formatter is built on each call, giving year-month-day and hour:minute.
		SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return sdf.format(new Date(time));
	}

	@Override
	public long getItemId(int position) {
		// Row ids are the items' own ids rather than positions.
		return getItem(position).id;
	}

	@Override
	public Data getItem(int position) {
		return itemListResult.data.get(position);
	}

	@Override
	public int getCount() {
		// Zero when no result or no data list is set.
		return itemListResult != null && itemListResult.data != null ? itemListResult.data.size():0;
	}


	class ViewHolder {
	TextView tv_comment;
	ImageView iv_icon;
	TextView tv_date;
	TextView tv_about;
	TextView tv_title;
	}
}
