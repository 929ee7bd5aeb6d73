/*
 * Shows forum column groups, each with its sub-columns as children. Each child row shows the
 * column's name, a post count and an attention toggle. The caller sets the column list result,
 * which is read on every call, and each group's children come from its tempList. setEdit controls
 * whether the toggles are visible. Each toggle carries its ColumnBean as its tag and reports
 * changes to this adapter's onCheckedChanged.
 */
package com.valteza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valteza.api.bean.bbs.ColumnBean;
import com.valteza.api.bean.bbs.ColumnListResult;
import com.valteza.worklearn.R;

public class MyAttentionColumnsAdapter extends BaseExpandableListAdapter implements CompoundButton.OnCheckedChangeListener {
	private ColumnListResult columnListResult;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Read while binding child rows; toggles are visible only while it is true.
	 */
	private boolean edit = false;
	
	public MyAttentionColumnsAdapter(Context context){
		this.context = context;
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getGroupCount() {
		// A null result or null data gives zero groups.
		return columnListResult == null || columnListResult.data==null ? 0 : columnListResult.data.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Children come from the group's tempList; a null tempList gives none.
		return getGroup(groupPosition).tempList == null ? 0 : getGroup(groupPosition).tempList.size();
	}

	@Override
	public ColumnBean getGroup(int groupPosition) {
		return columnListResult.data.get(groupPosition);
	}

	@Override
	public ColumnBean getChild(int groupPosition, int childPosition) {
		return columnListResult.data.get(groupPosition).tempList.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return getGroup(groupPosition).id;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return getChild(groupPosition, childPosition).id;
	}
	

	@Override
	public boolean hasStableIds() {
		// Ids come from ColumnBean ids, not positions, and false tells the list not to rely on
		// them across data changes.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		GroupHolder groupHolder = null;
		if(convertView == null){
			groupHolder = new GroupHolder();
			convertView = inflater.inflate(R.layout.book_history_group_item, null);
			// The shared group layout's image is not used here, so it is hidden once when the row
			// is inflated.
			convertView.findViewById(R.id.iv_img).setVisibility(View.GONE);
			groupHolder.tv_title = ((TextView) convertView.findViewById(R.id.tv_book_history_group_title));
			groupHolder.tv_content = (TextView)convertView.findViewById(R.id.tv_book_history_group_content);
			groupHolder.iv_icon = ((ImageView) convertView.findViewById(R.id.iv_book_history_group_category));
			convertView.setTag(groupHolder);
		}else{
			groupHolder = (MyAttentionColumnsAdapter.GroupHolder)convertView.getTag();
		}
		ColumnBean columnBean = getGroup(groupPosition);
		groupHolder.tv_title.setText(columnBean.name);
		// The content line is cleared on every bind, so a recycled row never shows leftover text.
		groupHolder.tv_content.setText("");
		if(isExpanded){
			groupHolder.iv_icon.setImageResource(R.drawable.book_history_group_item_down);
		}else{
			groupHolder.iv_icon.setImageResource(R.drawable.book_history_group_item_up);
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ColumnBean columnBean = getChild(groupPosition, childPosition);
		ViewHolder viewHolder = null;
		if(convertView == null){
			// Inflated against the parent without attaching it, so the root layout parameters from
			// XML take effect.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.columns_list_item2, parent,
					false);
			viewHolder = new ViewHolder();
			viewHolder.toggle_attention = (ToggleButton) convertView
					.findViewById(R.id.toggle_attention);
			viewHolder.tv_title = (TextView) convertView
					.findViewById(com.valteza.api.R.id.tv_title);
			viewHolder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			viewHolder.iv_line = (ImageView)convertView.findViewById(R.id.iv_line);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tv_title.setText(columnBean.name);
		// The post count is classifyCardCount with a fixed suffix appended; for example, 12
		// becomes "12" followed by the suffix.
		viewHolder.tv_content.setText(new StringBuilder(String.valueOf(columnBean.classifyCardCount)).append("个帖子").toString());
		if(edit){
			viewHolder.toggle_attention.setVisibility(View.VISIBLE);
		}else{
			viewHolder.toggle_attention.setVisibility(View.GONE);
		}
		// The divider is hidden on the last child of a group but keeps its space; with 3 children,
		// only childPosition 2 gets INVISIBLE.
		if((getChildrenCount(groupPosition) - 1) == childPosition ){
			viewHolder.iv_line.setVisibility(View.INVISIBLE);
		}else{
			viewHolder.iv_line.setVisibility(View.VISIBLE);
		}
		// The listener is removed before setChecked, so restoring state on a recycled row does not
		// fire a change for the new bean. It is attached again afterwards.
		viewHolder.toggle_attention.setOnCheckedChangeListener(null);
		// The bean rides on the tag so a change event can tell which column the toggle belongs to.
		viewHolder.toggle_attention.setTag(columnBean);
		// Checked only when isFocus equals 1; any other value leaves it unchecked.
		viewHolder.toggle_attention.setChecked(columnBean.isFocus == 1);
		viewHolder.toggle_attention.setOnCheckedChangeListener(this);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	class ViewHolder {
		ToggleButton toggle_attention;
		TextView tv_title;
		TextView tv_content;
		ImageView iv_line;
	}
	class GroupHolder{
		ImageView iv_icon ;
        TextView tv_title ;
        TextView tv_content ;
	}

	public ColumnListResult getColumnListResult() {
		return columnListResult;
	}

	public void setColumnListResult(ColumnListResult columnListResult) {
		this.columnListResult = columnListResult;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	}
	
	/**
	 * Only the flag is stored; toggle visibility changes at the next bind, so call
	 * notifyDataSetChanged after this.
	 */
	public void setEdit(boolean edit){
		this.edit = edit;
	}
}
