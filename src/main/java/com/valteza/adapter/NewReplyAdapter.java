/*
 * Lists the replies to a news item as chat bubbles, newest first. The bubble's side and colours
 * depend on whether the author is the signed-in user. getView reverses the position into a data
 * index, reads the current user for every row, and compares authUserId with that user's id as a
 * string. Reply text passes through ExpressionUtil before display.
 */
package com.valteza.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.valteza.api.bean.news.NewsReplyResult;
import com.valteza.api.bean.news.NewsReplyResult.Data;
import com.valteza.comm.util.BitmapUtils;
import com.valteza.service.bean.user.UserBean;
import com.valteza.service.impl.AbstractUserService;
import com.valteza.tools.ExpressionUtil;
import com.valteza.worklearn.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NewReplyAdapter extends BaseAdapter {
    private NewsReplyResult newsReplyResult;
    private SimpleDateFormat simpleDateFormat;
	private Context context;
	private AbstractUserService userService;
	ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	@SuppressLint("SimpleDateFormat")
	public NewReplyAdapter(Context context) {
        this.context = context;
        // The service is created once, but the current user is read again in each getView, so a
        // change of user shows after the next refresh.
        userService = AbstractUserService.newInstance(context);
        // The pattern puts two spaces between the dotted date and the 24-hour time.
        simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd  HH:mm");
        // Avatar options: face3 is shown for empty or failed URLs. The displayer rounds the
        // bitmap, pads it by 2 pixels per side and combines it with face3_border. It is skipped
        // when no view is wrapped, since the view's Resources are needed.
        options = new DisplayImageOptions.Builder()
        .showImageForEmptyUri(R.drawable.face3)
        .showImageOnFail(R.drawable.face3)
        .cacheInMemory(true)
        .cacheOnDisc(true)
        .considerExifParams(false)
        .displayer(new BitmapDisplayer(){
            @Override
            public void display(Bitmap bitmap, ImageAware imageAware,
                    LoadedFrom loadedFrom) {
            	View view=imageAware.getWrappedView();
                if (view != null){
                	imageAware.setImageBitmap(
                			 BitmapUtils.createBitmap(BitmapUtils.addPadding(BitmapUtils.toRoundBitmap(bitmap), new int[]{2,2,2,2}), BitmapFactory.decodeResource(view.getResources(), R.drawable.face3_border)));
                }
            }
        }).build();
        
	}

	public NewsReplyResult getNewsReplyResult() {
		return newsReplyResult;
	}

	public void setNewsReplyResult(NewsReplyResult newsReplyResult) {
		this.newsReplyResult = newsReplyResult;
	}

	@Override
	public int getCount() {
		// Zero rows until a result with a data list is set; setNewsReplyResult alone does not
		// refresh the list.
		return newsReplyResult != null && newsReplyResult.data != null ? newsReplyResult.data.size():0;
	}

	@Override
	public Data getItem(int position) {
		return newsReplyResult.data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id, so id 0 is the first row shown, which holds the last
		// data entry.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows read the data backwards at index getCount()-position-1. With 5 replies, row 0 shows
		// entry 4 and row 4 shows entry 0.
		ViewHolder viewHolder;
		// newest reply is shown first
		Data itemData=getItem(getCount()-position-1);
		if(convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(R.layout.news_item_reply,parent,false);
			viewHolder = new ViewHolder();
			viewHolder.iv_me = (ImageView) convertView.findViewById(R.id.iv_me);
			viewHolder.iv_other = (ImageView) convertView.findViewById(R.id.iv_other);
			viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_reply_content);
			viewHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_reply_date);
			viewHolder.view_me = convertView.findViewById(R.id.view_me);
			viewHolder.llyt_content = (LinearLayout) convertView.findViewById(R.id.llyt_content);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		UserBean userBean=userService.getCurrentUser();
		String userId;
		// With no user signed in, the id is "-1", so only a reply whose authUserId is "-1" counts
		// as the user's own.
		if(userBean == null) {
			userId = String.valueOf(-1);
		} else {
			userId = String.valueOf(userBean.userId);
		}
		// Own replies show iv_me and view_me on a green bubble with white text. Others show
		// iv_other on a gray bubble with black3 text. Both branches set every toggled view, so a
		// recycled row never keeps the other style.
		if(itemData.authUserId.equals(userId)){
			viewHolder.iv_me.setVisibility(View.VISIBLE);
			viewHolder.iv_other.setVisibility(View.GONE);
			viewHolder.view_me.setVisibility(View.VISIBLE);
			imageLoader.displayImage(itemData.authUserPic, viewHolder.iv_me, options);
			viewHolder.llyt_content.setBackgroundResource(R.drawable.new_comment_green_bg);
			viewHolder.tv_content.setTextColor(context.getResources().getColor(R.color.text_white));
			viewHolder.tv_date.setTextColor(context.getResources().getColor(R.color.text_white));
		}else{
			viewHolder.iv_me.setVisibility(View.GONE);
			viewHolder.iv_other.setVisibility(View.VISIBLE);
			viewHolder.view_me.setVisibility(View.GONE);
			imageLoader.displayImage(itemData.authUserPic, viewHolder.iv_other, options);
			viewHolder.llyt_content.setBackgroundResource(R.drawable.new_comment_gray_bg);
			viewHolder.tv_content.setTextColor(context.getResources().getColor(R.color.text_black3));
			viewHolder.tv_date.setTextColor(context.getResources().getColor(R.color.text_black3));
		}

		// The pattern given to ExpressionUtil matches "f_static_0" followed by two digits; these
		// are the tokens in replyMsg that it converts.
		viewHolder.tv_content.setText(ExpressionUtil.getExpressionString(context, itemData.replyMsg, "f_static_0[0-9][0-9]"));
		viewHolder.tv_date.setText(simpleDateFormat.format(new Date(itemData.time)));
		return convertView;
	}
	
	
	class ViewHolder {
		ImageView iv_me;
		ImageView iv_other;
		TextView tv_date;
		LinearLayout llyt_content;
		TextView tv_content;
		View view_me;
	}
}
