/*
 * Shows gift categories as expandable groups, with each category's gifts as its children, for an
 * ExpandableListView. The caller supplies the category list through setGiftByCategoryBeans, and
 * counts, items and ids are read from that list on every call. Group rows reuse a shared group
 * layout with its image and content views hidden. Child rows load each gift's photo through the
 * shared image loader and show the gift's name and cost.
 */
package com.valteza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.valteza.api.bean.coin.CategoryGiftListResult;
import com.valteza.api.bean.coin.GiftBean;
import com.valteza.api.bean.coin.GiftByCategoryBean;
import com.valteza.worklearn.R;

import java.util.List;

public class ExchageStoreAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    private LayoutInflater inflater;
    private List<GiftByCategoryBean> giftByCategoryBeans;
    /**
     * Shared singleton loader; it must already be configured when displayImage runs during
     * binding.
     */
    ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * The courseware drawable stands in for an empty URI or a failed load. Loaded images are
     * cached in memory and on disc and stretched to fill the view exactly.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.courseware)
            .showImageOnFail(R.drawable.courseware).cacheInMemory(true)
            .cacheOnDisc(true).considerExifParams(false)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

    public ExchageStoreAdapter(Context context) {
        this.mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    public List<GiftByCategoryBean> getGiftByCategoryBeans() {
        return giftByCategoryBeans;
    }

    /**
     * Only the reference is stored and nothing is redrawn here, so the caller must call
     * notifyDataSetChanged after replacing the list.
     */
    public void setGiftByCategoryBeans(List<GiftByCategoryBean> giftByCategoryBeans) {
        this.giftByCategoryBeans = giftByCategoryBeans;
    }

    @Override
    public int getGroupCount() {
        // A null list gives zero groups, so the list never asks for group data before a list is
        // set.
        return giftByCategoryBeans == null ? 0 : giftByCategoryBeans.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null list or a null gift list for the group gives zero children; for example, a
        // category whose giftBeans is null shows as a header with nothing under it.
        return giftByCategoryBeans == null || giftByCategoryBeans.get(groupPosition).giftBeans == null ? 0 : giftByCategoryBeans.get(groupPosition).giftBeans.size();
    }

    @Override
    public CategoryGiftListResult.Data getGroup(int groupPosition) {
        // The group item is the category data held by the entry, not the entry itself.
        return giftByCategoryBeans.get(groupPosition).giftCategorys;
    }

    @Override
    public GiftBean getChild(int groupPosition, int childPosition) {
        return giftByCategoryBeans.get(groupPosition).giftBeans.get(childPosition);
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
        // Ids come from category and gift data rather than from positions, and false tells the
        // list not to rely on them across data changes.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        groupHolder groupHolder = null;
        // On first use the row is inflated and its views are cached in a holder set as the tag.
        // Recycled rows get the holder back instead of searching the views again.
        if(convertView == null){
            groupHolder = new groupHolder();
            convertView = inflater.inflate(R.layout.book_history_group_item, null);
            groupHolder.tv_title = ((TextView) convertView.findViewById(R.id.tv_book_history_group_title));
            // The shared group layout carries an image and a content line that these rows do not
            // use. They are hidden once at inflation, and recycled rows keep that state.
            convertView.findViewById(R.id.iv_img).setVisibility(View.GONE);
            convertView.findViewById(R.id.tv_book_history_group_content).setVisibility(View.GONE);
            groupHolder.iv_icon = ((ImageView) convertView.findViewById(R.id.iv_book_history_group_category));
            convertView.setTag(groupHolder);
        }else{
            groupHolder = (ExchageStoreAdapter.groupHolder)convertView.getTag();
        }
        CategoryGiftListResult.Data category = getGroup(groupPosition);
        groupHolder.tv_title.setText(category.name);
        // The arrow follows expansion (down when expanded, up when collapsed) and is set on every
        // bind because rows are recycled.
        if(isExpanded){
            groupHolder.iv_icon.setImageResource(R.drawable.book_history_group_item_down);
        }else{
            groupHolder.iv_icon.setImageResource(R.drawable.book_history_group_item_up);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        GiftBean child = getChild(groupPosition,childPosition);
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.exchange_store_child_item, null);
            viewHolder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_exchage_store_icon);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_exchage_store_name);
            viewHolder.tv_cost = (TextView) convertView.findViewById(R.id.tv_exchage_store_cost);
            // Hidden once when the row is inflated; INVISIBLE keeps its space, so rows keep the
            // same height.
            convertView.findViewById(R.id.tv_exchage_store_null).setVisibility(View.INVISIBLE);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }
        // Runs on every bind so that a recycled ImageView is pointed at the current gift's photo.
        imageLoader.displayImage(child.photoUrl, viewHolder.iv_icon, options);
        viewHolder.tv_name.setText(child.name);
        // The cost text joins the Cost string, the integral value and the gold string with no
        // separators; an integral of 50 puts "50" directly between the two strings.
        viewHolder.tv_cost.setText(new StringBuilder(mContext.getString(R.string.Cost)).append(child.integral).append(mContext.getString(R.string.gold)).toString());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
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
