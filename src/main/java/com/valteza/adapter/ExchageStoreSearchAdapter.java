/*
 * Lists gift search results as flat rows, using the same child layout and binding as the category
 * store adapter. The search result set through setGiftListBySearchResult is read on every call,
 * and its data list supplies the count, the items and the ids.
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
import com.valteza.api.bean.coin.GiftBean;
import com.valteza.api.bean.coin.GiftListBySearchResult;
import com.valteza.worklearn.R;

public class ExchageStoreSearchAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater inflater;
    private GiftListBySearchResult giftListBySearchResult;
    /**
     * Same loader setup as the category adapter: the courseware drawable for empty or failed URIs,
     * memory and disc caching, and stretched scaling.
     */
    ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.courseware)
            .showImageOnFail(R.drawable.courseware).cacheInMemory(true)
            .cacheOnDisc(true).considerExifParams(false)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

    public ExchageStoreSearchAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    public GiftListBySearchResult getGiftListBySearchResult() {
        return giftListBySearchResult;
    }

    public void setGiftListBySearchResult(GiftListBySearchResult giftListBySearchResult) {
        // Only the reference is kept, so call notifyDataSetChanged afterwards to make the list
        // rebind.
        this.giftListBySearchResult = giftListBySearchResult;
    }

    @Override
    public int getCount() {
        // Only the result object is checked for null, so a non-null result must carry a non-null
        // data list.
        return giftListBySearchResult == null ? 0 : giftListBySearchResult.data.size();
    }

    @Override
    public GiftBean getItem(int position) {
        return giftListBySearchResult.data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the gift's id from the data, not its position.
        return getItem(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        GiftBean child = getItem(position);
        // Inflated rows cache their views in a holder kept as the tag, and recycled rows reuse it.
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.exchange_store_child_item, null);
            viewHolder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_exchage_store_icon);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_exchage_store_name);
            viewHolder.tv_cost = (TextView) convertView.findViewById(R.id.tv_exchage_store_cost);
            // INVISIBLE rather than GONE, so the view still takes its space in the row.
            convertView.findViewById(R.id.tv_exchage_store_null).setVisibility(View.INVISIBLE);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }
        imageLoader.displayImage(child.photoUrl, viewHolder.iv_icon, options);
        viewHolder.tv_name.setText(child.name);
        // Cost label: the Cost string, then the integral value, then the gold string, with no
        // separators.
        viewHolder.tv_cost.setText(new StringBuilder(mContext.getString(R.string.Cost)).append(child.integral).append(mContext.getString(R.string.gold)).toString());
        return convertView;
    }

    class ViewHolder{
        ImageView iv_icon ;
        TextView tv_name ;
        TextView tv_cost ;
    }

    class groupHolder{
        ImageView iv_icon ;
        TextView tv_title ;
    }
}
