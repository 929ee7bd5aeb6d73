/*
 * Lists columns with a name, a post count and a follow toggle, taken from a ColumnListResult that
 * the caller sets before refreshing the list. getCount treats a missing result or data list as
 * empty, getItemId returns each column's own id, and getView inflates columns_list_item only for
 * new rows, caching the views in a ViewHolder. The toggle mirrors isFocus and carries its row
 * position as a tag for the checked-change callback that this adapter registers.
 */
package com.valteza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valteza.api.bean.bbs.ColumnBean;
import com.valteza.api.bean.bbs.ColumnListResult;
import com.valteza.worklearn.R;

/**
 * 数据源为专栏的适配器
 * 
 * 
 */
public class ColumnsAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {
	/**
	 * Kept so getView can build an inflater for new rows.
	 */
	private Context context;
	private ColumnListResult columnListResult;

	public ColumnsAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {

		return columnListResult == null || this.columnListResult.data == null ? 0 : columnListResult.data.size();
	}

	@Override
	public ColumnBean getItem(int position) {

		return columnListResult.data.get(position);
	}

	@Override
	public long getItemId(int position) {

		return getItem(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ColumnBean column = getItem(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.columns_list_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.toggle_attention = (ToggleButton) convertView.findViewById(R.id.toggle_attention);
			viewHolder.tv_title = (TextView) convertView.findViewById(com.valteza.api.R.id.tv_title);
			viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tv_title.setText(column.name);
		// The post count gets the 个帖子 suffix, e.g. 12 becomes "12个帖子".
		viewHolder.tv_content.setText(column.classifyCardCount + "个帖子");

		// The listener is detached before setChecked so that restoring a recycled toggle's state
		// does not reach onCheckedChanged as if the user had tapped it; it is reattached
		// afterwards for real taps.
		viewHolder.toggle_attention.setOnCheckedChangeListener(null);
		// Rewritten on each bind because a recycled toggle may now belong to another row.
		viewHolder.toggle_attention.setTag(position);
		// Only an isFocus of exactly 1 shows as followed; any other value leaves the toggle
		// unchecked.
		viewHolder.toggle_attention.setChecked(1 == column.isFocus);
		viewHolder.toggle_attention.setOnCheckedChangeListener(this);

		return convertView;
	}

	class ViewHolder {
		ToggleButton toggle_attention;
		TextView tv_title;
		TextView tv_content;
	}

	public ColumnListResult getColumnListResult() {
		return columnListResult;
	}

	public void setColumnListResult(ColumnListResult columnListResult) {
		this.columnListResult = columnListResult;
	}

	/**
	 * Reached only by user taps, because getView silences the listener while it sets the state;
	 * the tag on buttonView holds the row position.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	}
}
