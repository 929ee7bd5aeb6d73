/*
 * Feeds a sticky-header list with one header row of five activity counters and one row per
 * community column taken from a ColumnListResult. Callers supply data through setColumnList and
 * setCounts; neither setter refreshes the list, so the caller must notify it. Every row shares
 * header id 0, so one header sits above all columns. Tapping a header counter opens
 * ContainerActivity with a title and a fragment class name, or opens the login screen when no user
 * is signed in.
 */
package com.valteza.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valteza.activity.ContainerActivity;
import com.valteza.api.bean.bbs.ColumnBean;
import com.valteza.api.bean.bbs.ColumnListResult;
import com.valteza.fragment.AtMePostsFragment;
import com.valteza.fragment.LoginFragment;
import com.valteza.fragment.MyAttentionColumnsFragment;
import com.valteza.fragment.MyCollectPostsFragment;
import com.valteza.fragment.MyPostsFragment;
import com.valteza.fragment.MyReplyPostsFragment;
import com.valteza.service.UserService;
import com.valteza.service.impl.AbstractUserService;
import com.valteza.worklearn.R;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class CommunityAdapter extends BaseAdapter implements StickyListHeadersAdapter, View.OnClickListener {

	private final Context mContext;
	private ColumnListResult columnListResult;

	private LayoutInflater mInflater;
	/**
	 * Holds the five header counters in a fixed order (posts, replies, mentions, followed columns,
	 * collected posts), which getHeaderView reads as indices 0 to 4.
	 */
	private int[]	counts = new int[5];

	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.category)
			.showImageOnFail(R.drawable.category).build();

	UserService userService;

	public CommunityAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		userService = AbstractUserService.newInstance(context);
	}

	@Override
	public int getCount() {
		// Returns 0 until a result with a non-null data list is set, so getItem and getView are
		// not reached before setColumnList supplies data.
		return columnListResult != null && columnListResult.data != null ? columnListResult.data.size() : 0;
	}

	@Override
	public ColumnBean getItem(int position) {
		// Has no null check and relies on getCount having returned a positive size for this
		// position to exist.
		return columnListResult.data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.community_column_item, parent, false);
			holder.icon = (ImageView) convertView.findViewById(android.R.id.icon);
			holder.text1 = (TextView) convertView.findViewById(android.R.id.text1);
			holder.text2 = (TextView) convertView.findViewById(android.R.id.text2);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// extra top padding on the first item only
		if(position == 0) {
			// Converts 23 dp to pixels for the device density, e.g. 46 px at density 2.0.
			convertView.setPadding(0, 
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 23, mContext.getResources().getDisplayMetrics()), 0, 0);
		}else {
			
			// A recycled view may have been row 0 before, so its padding is reset here or the
			// reused row would keep the 23 dp top gap.
			convertView.setPadding(0, 0, 0, 0);
		}
		ColumnBean columnBean = getItem(position);
		// An empty or failing photo URL falls back to the category drawable configured in options.
		imageLoader.displayImage(columnBean.photoUrl, holder.icon, options);
		holder.text1.setText(getItem(position).name);
		holder.text2.setText(getItem(position).memo);

		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		if (convertView == null) {
			holder = new HeaderViewHolder();

			convertView = mInflater.inflate(R.layout.menu_head_community, null);
			holder.tv_myPost = (TextView) convertView.findViewById(R.id.tv_myPost);
			holder.tv_myReply = (TextView) convertView.findViewById(R.id.tv_myReply);
			TextView tv = (TextView) convertView.findViewById(R.id.tv_atMe2);
			// The mention label gets "@" prepended at runtime, matching the title that onClick
			// builds for the same entry.
			tv.setText("@" + mContext.getString(R.string.community_atMe));
			holder.tv_atMe = (TextView) convertView.findViewById(R.id.tv_atMe);
			holder.tv_myAttention = (TextView) convertView.findViewById(R.id.tv_myAttention);
			holder.tv_myCollect = (TextView) convertView.findViewById(R.id.tv_myCollect);
			
			// All five containers route to this adapter's onClick, which tells them apart by view
			// id.
			convertView.findViewById(R.id.llyt_myPost).setOnClickListener(this);
			convertView.findViewById(R.id.llyt_myReply).setOnClickListener(this);
			convertView.findViewById(R.id.llyt_atMe).setOnClickListener(this);
			convertView.findViewById(R.id.llyt_myAttention).setOnClickListener(this);
			convertView.findViewById(R.id.llyt_myCollect).setOnClickListener(this);

			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}
		// The counters are rewritten on every call, so values from a later setCounts appear once
		// the list redraws the header.
		holder.tv_myPost.setText(counts[0]+"");
		holder.tv_myReply.setText(counts[1]+"");
		holder.tv_atMe.setText(counts[2]+"");
		holder.tv_myAttention.setText(counts[3]+"");
		holder.tv_myCollect.setText(counts[4]+"");
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// Every position returns the same id, so the list shows a single header for all rows.
		return 0;
	}

	class HeaderViewHolder {
		TextView tv_myPost;
		TextView tv_myReply;
		TextView tv_atMe;
		TextView tv_myAttention;
		TextView tv_myCollect;
	}

	class ViewHolder {
		ImageView icon;
		TextView text1;
		TextView text2;
	}
	
	public ColumnListResult getColumnList() {
		return columnListResult;
	}
	
	public void setColumnList(ColumnListResult columnListResult) {
		this.columnListResult = columnListResult;
	}

	public void setCounts(int[] counts) {
		// Copies at most five entries. A shorter array overwrites only the leading slots and keeps
		// the rest, e.g. {3, 1} sets posts to 3 and replies to 1 while the other three keep their
		// old values. Null or empty input resets all five to zero.
		if(counts != null && counts.length >= 1){
			System.arraycopy(counts, 0, this.counts, 0, counts.length > 5 ? 5 :counts.length);
		}else{
			System.arraycopy(new int[5], 0, this.counts, 0, 5);
		}
	}
	public int[] getCounts() {
		// Returns the internal array itself, so a caller's writes change the counts the header
		// shows.
		return counts;
	}
	
	@Override
	public void onClick(View v) {
		if(userService.getCurrentUser() == null){//用户没有登录
			// When no user is signed in, any header tap opens the login fragment instead of the
			// chosen list.
			Intent intent = new Intent(mContext, ContainerActivity.class);
			intent.putExtra("title", mContext.getString(R.string.login));
			intent.putExtra("className", LoginFragment.class.getName());
			mContext.startActivity(intent);
		}else{
			Intent intent = new Intent(mContext, ContainerActivity.class);
			// Each case records an operation tag through saveUserOperate before setting the title
			// and fragment class name that ContainerActivity receives as extras.
			switch (v.getId()) {
				case R.id.llyt_myPost:
					userService.saveUserOperate("COMMUNITY_MY_CARD");
					intent.putExtra("title", mContext.getString(R.string.community_myPost));
					intent.putExtra("className", MyPostsFragment.class.getName());
					break;
				case R.id.llyt_myReply:
					userService.saveUserOperate("COMMUNITY_MY_REPLY");
					intent.putExtra("title", mContext.getString(R.string.community_myReply));
					intent.putExtra("className", MyReplyPostsFragment.class.getName());
					break;
				case R.id.llyt_atMe:
					userService.saveUserOperate("COMMUNITY_@_ME");
					intent.putExtra("title", "@"+mContext.getString(R.string.community_atMe));
					intent.putExtra("className", AtMePostsFragment.class.getName());
					break;
				case R.id.llyt_myAttention:
					userService.saveUserOperate("COMMUNITY_MY_FOCUS");
					intent.putExtra("title", mContext.getString(R.string.community_myAttention));
					intent.putExtra("className", MyAttentionColumnsFragment.class.getName());
					break;
				case R.id.llyt_myCollect:
					userService.saveUserOperate("COMMUNITY_MY_COLLECT");
					intent.putExtra("title", mContext.getString(R.string.community_myCollect));
					intent.putExtra("className", MyCollectPostsFragment.class.getName());
					break;
			}
			// An id matching no case still starts ContainerActivity, with neither a title nor a
			// className extra.
			mContext.startActivity(intent);
		}
	}

}
