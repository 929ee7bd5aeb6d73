/*
 * Lays a flat ResourceListResult out as list rows of up to three titles each.
 * setResourceListResult rebuilds the row lists and the row count that getCount and getView read.
 * Tapping a title passes that item's id to the subclass's startActivity.
 */
package com.valteza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valteza.api.bean.resource.ResourceItemBean;
import com.valteza.api.bean.resource.ResourceListResult;
import com.valteza.worklearn.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BookSearchTopAdapter extends BaseAdapter implements View.OnClickListener
{
	private LayoutInflater inflater;
	private ResourceListResult resourceListResult;
	private List<List<ResourceItemBean>> resourceItemss;
	private int dataSize = 0;

	public BookSearchTopAdapter(Context context)
	{
		super();
		inflater = LayoutInflater.from(context);
		resourceItemss = new ArrayList<List<ResourceItemBean>>();
	}

	public ResourceListResult getResourceListResult()
	{
		return resourceListResult;
	}

	public void setResourceListResult(ResourceListResult resourceListResult)
	{
		this.resourceListResult = resourceListResult;
		resourceItemss.clear();
		// The row count is the item count divided by 3, rounded up. For example, 7 items give 7 /
		// 3 + 1 = 3 rows, and 6 items give 2. It is 0 when there is no result or no data.
		this.dataSize = resourceListResult == null
				|| resourceListResult.data == null ? 0
				: (resourceListResult.data.size() % 3 == 0 ? resourceListResult.data
						.size() / 3
						: resourceListResult.data.size() / 3 + 1);
		for (int i = 0; i < dataSize; i++)
		{
			List<ResourceItemBean> resourceItems = new ArrayList<ResourceItemBean>();
			for (int j = 0; j < 3; j++)
			{
				// resourceItemss.size() equals the current row index, since one row is added per
				// outer pass. So row 2 takes items 6, 7 and 8.
				if (resourceItemss.size() * 3 + j < resourceListResult.data
						.size())
				{
					resourceItems.add(resourceListResult.data
							.get(resourceItemss.size() * 3 + j));
				} else
				{
					// Stops early on the last row when the items run out, so 7 items leave the
					// third row holding only item 6.
					break;
				}
			}
			resourceItemss.add(resourceItems);
		}
	}

	@Override
	public int getCount()
	{
		return dataSize;
	}

	@Override
	public List<ResourceItemBean> getItem(int position)
	{
		return resourceItemss.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		List<ResourceItemBean> itemBean = resourceItemss.get(position);
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.search_top_item, null);
			holder.tv_title1 = (TextView) convertView
					.findViewById(R.id.tv_search_top_title1);
			holder.tv_title2 = (TextView) convertView
					.findViewById(R.id.tv_search_top_title2);
			holder.tv_title3 = (TextView) convertView
					.findViewById(R.id.tv_search_top_title3);
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// The cases fall through on purpose: a row of 3 fills title3, then title2, then title1.
		// Slots beyond the row's size are hidden first, so a recycled view shows nothing stale
		// in those slots.
		holder.tv_title1.setVisibility(View.INVISIBLE);
		holder.tv_title2.setVisibility(View.INVISIBLE);
		holder.tv_title3.setVisibility(View.INVISIBLE);
		switch (itemBean == null ? 0 : itemBean.size())
		{
			case 3:
				holder.tv_title3.setText(itemBean.get(2).name);
				holder.tv_title3.setVisibility(View.VISIBLE);
				holder.tv_title3.setOnClickListener(this);
				holder.tv_title3.setTag(itemBean.get(2));
			case 2:
				holder.tv_title2.setText(itemBean.get(1).name);
				holder.tv_title2.setVisibility(View.VISIBLE);
				holder.tv_title2.setOnClickListener(this);
				holder.tv_title2.setTag(itemBean.get(1));
			case 1:
				holder.tv_title1.setText(itemBean.get(0).name);
				holder.tv_title1.setVisibility(View.VISIBLE);
				holder.tv_title1.setOnClickListener(this);
				holder.tv_title1.setTag(itemBean.get(0));
		}
		return convertView;
	}

	class ViewHolder
	{
		TextView tv_title1, tv_title2, tv_title3;
	}

	@Override
	public void onClick(View v)
	{
		// Each visible title's tag was set in getView to its ResourceItemBean, whose id is handed
		// to the subclass.
		switch (v.getId())
		{
			case R.id.tv_search_top_title1:
			case R.id.tv_search_top_title2:
			case R.id.tv_search_top_title3:
				ResourceItemBean itemBean = (ResourceItemBean) v.getTag();
				startActivity(itemBean.id);
				break;
		}
	}

	public abstract void startActivity(int detailId);

}
