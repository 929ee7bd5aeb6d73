/*
 * Binds a list of book resources to list rows and turns each row's progress area into a download,
 * resume/pause or open control. Callers supply the result list, an optional search key and a
 * SparseArray of sync task infos keyed by resource id. getView looks up each row's task through
 * getSyncTaskInfo and lets setprogress choose one of three displays. Clicks on the progress area
 * come back to onClick through the row position stored as the view's tag. The concrete subclass
 * supplies download and startActivity.
 */
package com.valteza.adapter;

import android.content.Context;
import android.text.Html;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.valteza.api.bean.resource.ResourceItemBean;
import com.valteza.api.bean.resource.ResourceListResult;
import com.valteza.comm.sync.SyncTask;
import com.valteza.comm.sync.SyncTaskInfo;
import com.valteza.comm.test.activity.i.SyncTaskHelper;
import com.valteza.service.impl.AbstractUserService;
import com.valteza.tools.OpenActivityHelper;
import com.valteza.worklearn.R;

/**
 * Abstract because starting a download and opening a finished book are left to subclasses; this
 * class only routes row clicks to them.
 */
public abstract class ChoiceBooksAdapter extends BaseAdapter implements View.OnClickListener{

	/**
	 * Resolved color ints, written into the font color attribute of the HTML passed to
	 * Html.fromHtml for the keyword highlight and the count text.
	 */
	private int greenColorId;
	private int orangenColorId;
	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Shared by every row: a placeholder for an empty URI or a failed load, caching in memory and
	 * on disk, and the image stretched to the ImageView bounds.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.book)
			.showImageOnFail(R.drawable.courseware).cacheInMemory(true).cacheOnDisc(true)
			.considerExifParams(false).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
	
	/**
	 * Source of every row; while it or its data list is null the adapter reports zero rows.
	 */
	private ResourceListResult resourceListResult;
	private String key;
	private boolean isSearch = false;
	/**
	 * When true, the count field shows a loaded or not-loaded label instead of the download count.
	 */
	private boolean isChoice;
	private LayoutInflater inflater;
	
    private Context mContext;
    private AbstractUserService userService;
    private SyncTaskHelper syncTaskHelper;
    /**
     * Keyed by the resource id cast to int, not by row position; null means no row has a task.
     */
    private SparseArray<SyncTaskInfo> syncTaskInfos;

	public ChoiceBooksAdapter(Context context, boolean isChoice) {
		super();
		this.isChoice = isChoice;
		this.userService = AbstractUserService.newInstance(context);
		// Looked up by service name, and the cast assumes the context returns a SyncTaskHelper for
		// that name.
		this.syncTaskHelper = (SyncTaskHelper) context.getSystemService("synctask_service");
		mContext = context;
		greenColorId = context.getResources().getColor(R.color.text_green);
		orangenColorId = context.getResources().getColor(R.color.text_orange);
		inflater = LayoutInflater.from(context);
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public boolean isSearch() {
		return isSearch;
	}

	public void setSearch(boolean isSearch) {
		this.isSearch = isSearch;
	}

	public ResourceListResult getResourceListResult() {
		return resourceListResult;
	}

	public void setResourceListResult(ResourceListResult resourceListResult) {
		this.resourceListResult = resourceListResult;
	}

	@Override
	public int getCount() {
		if (resourceListResult != null && null != resourceListResult.data) {
			return resourceListResult.data.size();
		}
		return 0;
	}

	@Override
	public ResourceItemBean getItem(int position) {
		// No null or range check, so call this only for positions below getCount.
		return resourceListResult.data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The resource id, which getSyncTaskInfo and getItemIds narrow to int.
		return getItem(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final ResourceItemBean itemBean = getItem(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.choicebooks_list_item, null);
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_choice_item_icon);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_choice_item_title);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_choice_item_content);
			holder.tv_size = (TextView) convertView.findViewById(R.id.tv_choice_item_size);
			holder.tv_author = (TextView) convertView.findViewById(R.id.tv_choice_item_author);
			holder.tv_counts = (TextView) convertView.findViewById(R.id.tv_choice_item_counts);
			holder.tv_progress = (TextView) convertView.findViewById(R.id.tv_choice_item_progress);
			holder.btn_download = (TextView) convertView.findViewById(R.id.btn_choice_item_download);
			holder.pb_progress = (ProgressBar) convertView.findViewById(R.id.pb_book_download);
			holder.llyt_progress = (LinearLayout) convertView.findViewById(R.id.llyt_choice_item_progress);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Runs on every bind so a recycled ImageView is pointed at the current item's image.
		imageLoader.displayImage(itemBean.imgUrl, holder.iv_icon, options);
		
		// 搜索书城，搜索的关键字显示为绿色
		if (isSearch&&key!=null&&!"".equals(key)&&itemBean.name!=null&&itemBean.name.indexOf(key)>=0) {
			String name = itemBean.name;
			int in = name.indexOf(key);
			int out = in+key.length();
			String str_in = name.substring(0, in);
			String str_out = name.substring(out, name.length());
			holder.tv_title.setText(Html.fromHtml(str_in+"<font color='"+greenColorId+"'>"+key+"</font>"+str_out));
		}else {
			holder.tv_title.setText(itemBean.name);
		}
		
		holder.tv_content.setText(itemBean.memo);
		holder.tv_author.setText((itemBean.author != null && !"".equals(itemBean.author)) ? itemBean.author : mContext.getString(R.string.admin));
		// For fileSize 512000, size = 500 and the KB branch is used. For 2097152, size = 2048,
		// which is not below 1024, so doubleFormat(2) is shown with the M suffix.
		double size = itemBean.fileSize / 1024;
		if(itemBean.fileSize == 0){
			holder.tv_size.setText(OpenActivityHelper.doubleFormat(0) + mContext.getString(R.string.KB));
		}else{
			if (size < 1024) {
				holder.tv_size.setText(OpenActivityHelper.doubleFormat(size) + mContext.getString(R.string.KB));
			} else {
				holder.tv_size.setText(OpenActivityHelper.doubleFormat(size / 1024) + mContext.getString(R.string.M));
			}
		}
		
		// Every branch below resets the progress views and the count text, so a recycled row never
		// keeps the previous item's state.
		SyncTaskInfo syncTaskInfo = this.getSyncTaskInfo(position);
		if (null != syncTaskInfo) {
			setprogress(holder.llyt_progress, holder.btn_download,
					holder.pb_progress, holder.tv_progress, syncTaskInfo.progress,
					syncTaskInfo.state);
			// A finished task shows the count in green: the loaded label in choice mode, otherwise
			// the download count.
			if(syncTaskInfo.progress >= 100){
				holder.tv_counts.setText(Html.fromHtml("<big><font color='"+greenColorId+"'>"+(isChoice?"已加载":(itemBean.downloadCount+ mContext.getString(R.string.number)))+"</font></big>"));
			}else {
				setDownloadCounts(holder, itemBean);
			}
		} else {
			// -1 for both progress and state selects the plain download button.
			setprogress(holder.llyt_progress, holder.btn_download,
					holder.pb_progress, holder.tv_progress, -1, -1);
			setDownloadCounts(holder, itemBean);
		}
		
		// The row position travels as the tag, and the adapter itself is the single listener
		// shared by all rows.
		holder.llyt_progress.setTag(position);
		holder.llyt_progress.setOnClickListener(this);
		return convertView;
	}
	
	/**
	 * In orange: choice mode shows the not-loaded label, otherwise downloadCount followed by the
	 * number suffix.
	 */
	public void setDownloadCounts(ViewHolder holder,ResourceItemBean itemBean){
		if (isChoice) {
			holder.tv_counts.setText(Html.fromHtml("<big><font color='"+orangenColorId+"'>未加载</font></big>"));
		}else {
			holder.tv_counts.setText(Html.fromHtml("<big><font color='"+orangenColorId+"'>"+itemBean.downloadCount+ mContext.getString(R.string.number)+"</font></big>"));
		}
	}

	/**
	 * 显示进度，下载按钮
	 * @param llyt_progress
	 * @param btn_download
	 * @param pb_progress
	 * @param tv_progress
	 * @param progress
	 */
	private void setprogress(LinearLayout llyt_progress, TextView btn_download,
			ProgressBar pb_progress, TextView tv_progress, int progress, int state) {
		// -1 means no task and 100 or more means finished. Any other value, including one below
		// -1, falls into the in-progress branch.
		if(progress == -1) {
			btn_download.setTextColor(mContext.getResources().getColor(
					R.color.white));
			btn_download.setVisibility(View.VISIBLE);
			btn_download.setText(mContext.getString(R.string.download));
			btn_download.setBackgroundResource(R.drawable.book_download_bg);
			tv_progress.setVisibility(View.GONE);
			pb_progress.setProgress(0);
			pb_progress.setVisibility(View.GONE);
		}else if(progress >= 100) {
			btn_download.setTextColor(mContext.getResources().getColor(
					R.color.title_bar_bg));
			btn_download.setVisibility(View.VISIBLE);
			btn_download.setText(mContext.getString(R.string.read));
			btn_download.setBackgroundResource(R.drawable.book_read_bg);
			tv_progress.setVisibility(View.GONE);
			pb_progress.setProgress(100);
			pb_progress.setVisibility(View.GONE);
		}else {
			// Any state other than START shows the continue label instead of a percentage. onClick
			// compares the label against this same literal, so the two strings must stay
			// identical.
			if (state != SyncTask.State.START.getValue()) {
				//continue
				tv_progress.setText("继续");
			}else {
				//progress
				tv_progress.setText(progress + "%");
			}
			btn_download.setVisibility(View.GONE);
			tv_progress.setVisibility(View.VISIBLE);
			pb_progress.setProgress(progress);
			pb_progress.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// getView stored an Integer position as the tag; toString plus parseInt recovers it.
		final int position = Integer.parseInt(v.getTag().toString());
		final SyncTaskInfo syncTaskInfo = this.getSyncTaskInfo(position);
		final int progress = (syncTaskInfo == null) ? -1 : syncTaskInfo.progress;
		switch (v.getId()) {
		case R.id.llyt_choice_item_progress:
			// No task yet: a logged-in user is required before delegating to download. Otherwise a
			// toast is shown and the login screen opens.
			if (progress < 0) {
				if (userService.getCurrentUser() == null) {
					Toast.makeText(mContext, mContext.getString(R.string.pleaseLogin), Toast.LENGTH_SHORT).show();;
					OpenActivityHelper.login(mContext);
				} else {
					download(position);
				}
			} else if (progress >= 100) {
				startActivity(syncTaskInfo,position);
			} else {
				// v is the progress layout, so the label is found only because it sits inside it.
				// The label's text decides whether the task is resumed or stopped.
				TextView tv_progress = (TextView) v.findViewById(R.id.tv_choice_item_progress);
				if ("继续".equals(tv_progress.getText().toString())) {
					this.syncTaskHelper.startTask(syncTaskInfo);
				} else {
					this.syncTaskHelper.stopTask(syncTaskInfo);
				}
			}
			break;
		}
	}
	
	/**
	 * Called only after the login check passes; position indexes the current result list.
	 */
	public abstract void download(int position);
	public abstract void startActivity(SyncTaskInfo syncTaskInfo,int position);
	class ViewHolder {
		ImageView iv_icon;
		TextView tv_title;
		TextView tv_content;
		TextView tv_size;
		TextView tv_author;
		TextView tv_counts;
		TextView tv_progress;
		TextView btn_download;
		ProgressBar pb_progress;
		LinearLayout llyt_progress;
	}
	
	/**
	 * Fills the array in row order with each resource id narrowed to int. Filling from the end
	 * does not change the result.
	 */
	public int[] getItemIds() {
		int[] ids = new int[this.getCount()];
		for (int i = this.getCount() - 1; i >= 0; i--) {
			ids[i] = (int) this.getItemId(i);
		}
		return ids;
	}

	public SyncTaskInfo getSyncTaskInfo(int position) {
		// Looks the task up by resource id, so a task stays matched to its item even when row
		// positions change.
		return (this.syncTaskInfos == null) ? null : this.syncTaskInfos.get((int) this.getItemId(position));
	}

	public void setSyncTaskInfos(SparseArray<SyncTaskInfo> syncTaskInfos) {
		this.syncTaskInfos = syncTaskInfos;
	}

}
