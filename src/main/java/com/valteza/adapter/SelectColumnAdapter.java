/*
 * Backs a list whose first row is a header for adding a column and whose other rows show the
 * column names in datas. Tapping the header image sets isShow and refreshes the list, so the
 * header is rebuilt with its input area visible. The add button reads the trimmed text of the
 * EditText stored in its tag and passes it to the subclass's addNewColumn. Calling addColumn
 * clears isShow and refreshes the list, which hides the input area and empties it.
 */
package com.valteza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valteza.worklearn.R;

import java.util.List;

/**
 * 选择栏目适配器，第一行为添加栏目的输入区域
 */
public abstract class SelectColumnAdapter extends BaseAdapter implements View.OnClickListener {

	private List<String> datas;

	private LayoutInflater inflater;

	boolean isShow = false;

	private EditText et_add;

	public SelectColumnAdapter(Context context) {

		inflater = LayoutInflater.from(context);
	}


	public List<String> getDatas() {
		return datas;
	}

	public void setDatas(List<String> datas) {
		this.datas = datas;
	}

	public boolean isShow() {
		return isShow;
	}

	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}

	@Override
	public int getCount() {
		// The extra row is the header, so a null list still shows the header alone.
		return datas == null ? 1 : datas.size() + 1;
	}

	@Override
	public String getItem(int position) {
		// Row positions are one ahead of list indexes because of the header: position 3 reads
		// datas.get(2), and position 0 is clamped to index 0.
		return datas.get(position - 1 < 0 ? 0 : position - 1);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (position == 0) {

			// The header row ignores convertView and is inflated again on each call, so the et_add
			// field always refers to the most recently built header.
			convertView = inflater.inflate(R.layout.select_column_top, null);
			ImageView tv_add = (ImageView) convertView.findViewById(R.id.tv_add_column);
			et_add = (EditText) convertView.findViewById(R.id.et_add_column);
			Button btn_add = (Button) convertView.findViewById(R.id.btn_add_column);
			LinearLayout llyt_add = (LinearLayout) convertView.findViewById(R.id.llyt_add_column);
			tv_add.setOnClickListener(this);
			btn_add.setOnClickListener(this);
			// The button keeps its EditText as a tag, so onClick reads the text from the row that
			// was clicked.
			btn_add.setTag(et_add);
			et_add.setOnClickListener(this);
			if (isShow) {
				llyt_add.setVisibility(View.VISIBLE);
				tv_add.setEnabled(false);
			} else {
				// 默认值清空
				et_add.setText("");
				tv_add.setEnabled(true);
				llyt_add.setVisibility(View.GONE);
			}

		} else {

			viewHolder holder;
			// Only name rows reach this branch, and a recycled view here always has a viewHolder
			// tag, because getItemViewType gives the header its own type.
			if (convertView == null) {

				holder = new viewHolder();
				convertView = inflater.inflate(R.layout.select_column_list_item, null);
				convertView.findViewById(R.id.iv_column).setVisibility(View.VISIBLE);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_column_name);
				convertView.setTag(holder);
			} else {

				holder = (viewHolder) convertView.getTag();
			}
			String item = getItem(position);
			holder.tv_name.setText(item);
		}

		return convertView;
	}

	/**
	 * 添加栏目
	 * 
	 * @param newColumnName
	 */
	public abstract void addNewColumn(String newColumnName);

	/**
	 * 添加按钮点击事件
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tv_add_column:

			// Refreshing the list makes getView rebuild the header with the input area shown and
			// the image disabled.
			isShow = true;
			notifyDataSetChanged();
			break;
		case R.id.btn_add_column:
			EditText et_add = (EditText) v.getTag();
			String newColumnName = et_add.getText().toString().trim();
			addNewColumn(newColumnName);
			break;
		default:
			break;
		}
	}

	/**
	 * Called to close the input area; the rebuilt header also clears its text.
	 */
	public void addColumn() {
		isShow = false;
		notifyDataSetChanged();
	}

	@Override
	public int getViewTypeCount() {

		return 2;
	}

	@Override
	public int getItemViewType(int position) {

		// Type 0 is the header and type 1 a name row; keeping them apart stops a header view from
		// being recycled as a name row.
		return position == 0 ? 0 : 1;
	}

	@Override
	public boolean isEnabled(int position) {

		return true;
	}

	class viewHolder {

		TextView tv_name;

	}
}
