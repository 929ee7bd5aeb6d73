/*
 * Shows the gift exchange history, with each row giving the gift photo, name, quantity, exchange
 * date and cost in gold. The result is stored as given by setHistoryOrderListResult and read by
 * index in getItem and getView.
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
import com.valteza.api.bean.coin.HistoryOrderListResult;
import com.valteza.api.bean.coin.HistoryOrderListResult.Data;
import com.valteza.worklearn.R;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class OrderHistoryAdapter extends BaseAdapter{
	/**
	 * One shared formatter gives the exchange date as year.month.day.
	 */
	private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");
	private HistoryOrderListResult historyOrderListResult;
	
	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Gift photos fall back to the courseware drawable for empty or failed URLs and are stretched
	 * to the view's exact size.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageForEmptyUri(R.drawable.courseware)
	.showImageOnFail(R.drawable.courseware)
	.cacheInMemory(true).cacheOnDisc(true)
	.considerExifParams(false)
	.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
	.build();

	private LayoutInflater inflater;
	private Context mContext;
	
	public OrderHistoryAdapter(Context context) {
		mContext = context;
		// The inflater is taken once from this context and reused for every new row.
		inflater = LayoutInflater.from(context);
	}

	public HistoryOrderListResult getHistoryOrderListResult() {
		return historyOrderListResult;
	}

	/**
	 * Only replaces the result; the caller must call notifyDataSetChanged for the list to show it.
	 */
	public void setHistoryOrderListResult(HistoryOrderListResult historyOrderListResult) {
		this.historyOrderListResult = historyOrderListResult;
	}

	@Override
	public int getCount() {
		// Returns zero only when no result is set; otherwise it is the size of the result's data
		// list.
		return historyOrderListResult == null ? 0 : historyOrderListResult.data.size();
	}

	@Override
	public Data getItem(int position) {
		return historyOrderListResult.data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Data data = getItem(position);
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			// Inflated without a parent, so the root's layout attributes from the XML are not
			// applied.
			convertView = inflater.inflate(R.layout.exchange_store_child_item, null);
			holder.iv_icon = ((ImageView) convertView.findViewById(R.id.iv_exchage_store_icon));
			holder.tv_name = ((TextView) convertView.findViewById(R.id.tv_exchage_store_name));
			holder.tv_cost = ((TextView) convertView.findViewById(R.id.tv_exchage_store_cost));
			holder.tv_counts = ((TextView) convertView.findViewById(R.id.tv_exchage_store_counts));
			holder.tv_date = ((TextView) convertView.findViewById(R.id.tv_exchage_store_date));
			// Count and date are made visible once, when the row is created. Recycled rows keep
			// that state, since getView never hides them.
			holder.tv_counts.setVisibility(View.VISIBLE);
			holder.tv_date.setVisibility(View.VISIBLE);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		imageLoader.displayImage(data.photoUrl, holder.iv_icon, options);
		holder.tv_name.setText(data.name);
		// Each label is a string resource with the value appended directly. The cost reads the
		// Cost string, then integral, then the gold string.
		holder.tv_counts.setText(mContext.getString(R.string.countsOfGift)+data.quantity);
		holder.tv_date.setText(mContext.getString(R.string.dateOfExchange)+simpleDateFormat.format(new Date(data.time)));
		holder.tv_cost.setText(mContext.getString(R.string.Cost)+data.integral+mContext.getString(R.string.gold));
		
		return convertView;
	}

	class ViewHolder{
		ImageView iv_icon;
		TextView tv_name;
		TextView tv_date;
		TextView tv_cost;
		TextView tv_counts;
	
	}
	
	class groupHolder{
		ImageView iv_icon;
		TextView tv_title;
	}

}
