package com.valteza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 发帖时选择@的人（多选列表）
 */
public class AtAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<String> titles;

	public AtAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setTitles(List<String> titles) {
		this.titles = titles;
	}

	@Override
	public int getCount() {
		return titles == null ? 0 : titles.size();
	}

	@Override
	public String getItem(int position) {
		return titles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
		}
		((TextView) convertView).setText(getItem(position));
		return convertView;
	}
}
