/*
 * Binds a list of courseware resources to list rows, with a progress area per row for downloading,
 * resuming, pausing or playing. It also drives a delete-selection mode. While the parent ListView
 * is in a choice mode each row shows a checkbox, and every bind reports a header text to the
 * subclass through setTitleDeleteState. Sync task state comes from a SparseArray keyed by resource
 * id and is read by getSyncTaskInfo. Both getView and onClick read it, and the label written by
 * setprogress decides what a click on an unfinished task does. Subclasses supply download,
 * startActivity and setTitleDeleteState.
 */
package com.valteza.adapter;

import android.content.Context;
import android.text.Html;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.valteza.comm.util.StringUtils;
import com.valteza.service.impl.AbstractUserService;
import com.valteza.tools.OpenActivityHelper;
import com.valteza.worklearn.R;

/**
 * Abstract because download, play and the header text are handled by subclasses.
 */
public abstract class ChoiceCoursewaresAdapter2 extends BaseAdapter implements View.OnClickListener{

	private int orangenColorId;
	private int greenColorId;
	private int resId;
	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Uses the courseware drawable both for an empty URI and for a failed load. Images are cached
	 * in memory and on disk and stretched to the view.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.courseware)
			.showImageOnFail(R.drawable.courseware).cacheInMemory(true).cacheOnDisc(true)
			.considerExifParams(false).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
	
	/**
	 * Source of every row; while it or its data list is null, getCount returns 0.
	 */
	private ResourceListResult resourceListResult;
	private String key;
	private boolean isSearch = false;
	private LayoutInflater inflater;
	
    private Context mContext;
    private AbstractUserService userService;
    private SyncTaskHelper syncTaskHelper;
    /**
     * Keyed by the resource id cast to int; null means no row has a task.
     */
    private SparseArray<SyncTaskInfo> syncTaskInfos;
    /**
     * When true, the count field shows the file size instead of the download count.
     */
    private boolean isChoice;
	/**
	 * Count of rows selected for deletion, set by callers. It is reset to 0 whenever a row binds
	 * while the list is not in choice mode.
	 */
	private int deleteSize=0;

	public ChoiceCoursewaresAdapter2(Context context,boolean isChoice) {
		super();
		this.isChoice=isChoice;
		this.userService = AbstractUserService.newInstance(context);
		// Fetched by service name, and the cast assumes the context returns a SyncTaskHelper for
		// it.
		this.syncTaskHelper = (SyncTaskHelper) context.getSystemService("synctask_service");
		mContext = context;
		greenColorId = context.getResources().getColor(R.color.text_green);
		orangenColorId = context.getResources().getColor(R.color.text_orange);
		inflater = LayoutInflater.from(context);
		
	}

	public int getDeleteSize() {
		return deleteSize;
	}

	public void setDeleteSize(int deleteSize) {
		this.deleteSize = deleteSize;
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
		// No null or range check, so only call this for positions below getCount.
		return resourceListResult.data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final ResourceItemBean itemBean = getItem(position);
		if (convertView == null) {
			holder = new ViewHolder();
			// The parent is passed for layout params, but the row is not attached because the
			// ListView attaches rows itself.
			convertView = inflater.inflate(R.layout.choice_coursewares_list_item2, parent,false);
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_choice_item_icon);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_choice_item_title);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_choice_item_content);//简介
			holder.tv_size = (TextView) convertView.findViewById(R.id.tv_choice_item_size);//大小
			holder.tv_author = (TextView) convertView.findViewById(R.id.tv_choice_item_author);//分类
			holder.tv_counts = (TextView) convertView.findViewById(R.id.tv_choice_item_counts);//下载数
			holder.tv_progress = (TextView) convertView.findViewById(R.id.tv_choice_item_progress);
			holder.btn_download = (TextView) convertView.findViewById(R.id.btn_choice_item_download);
			holder.pb_progress = (ProgressBar) convertView.findViewById(R.id.pb_book_download);
			holder.llyt_progress = (LinearLayout) convertView.findViewById(R.id.llyt_choice_item_progress);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String txt="";
		// Only a ListView parent has a choice mode. For any other parent txt stays empty, and that
		// empty text is still passed to setTitleDeleteState.
		if (parent instanceof ListView) {
			ListView listView = (ListView) parent;
			if(listView.getChoiceMode() == ListView.CHOICE_MODE_NONE){
				holder.checkBox.setVisibility(View.GONE);
				txt=mContext.getString(R.string.myCourseware);
				// Leaving choice mode clears the selection count, so the next time choice mode is
				// entered the header asks for a selection.
				deleteSize=0;
			}else {
				holder.checkBox.setVisibility(View.VISIBLE);
				txt=selectDeleteItem();
			}
		}
		
		// Runs on every row bind, so the subclass gets the header text once per drawn row rather
		// than once per refresh.
		setTitleDeleteState(txt);
		imageLoader.displayImage(itemBean.imgUrl, holder.iv_icon,options);
		
		// 搜索课件，搜索的关键字显示为绿色
		if (isSearch && key != null && !"".equals(key) && itemBean.name != null && itemBean.name.indexOf(key) >= 0) {
			String name = itemBean.name;
			int in = name.indexOf(key);
			int out = in + key.length();
			String str_in = name.substring(0, in);
			String str_out = name.substring(out, name.length());
			holder.tv_title.setText(Html.fromHtml(str_in + "<font color='"+ greenColorId + "'>" + key + "</font>" + str_out));
		} else {
			holder.tv_title.setText(itemBean.name);
		}
		holder.tv_content.setText(itemBean.memo);
		
		// An orange category prefix, followed by the category name, or the none label when eduData
		// or its name is missing or empty.
		holder.tv_author.setText(Html.fromHtml("<font color='"+orangenColorId+"'>"+mContext.getString(R.string.belong_to_category)+"</font>"
				+ ((itemBean.eduData != null && !StringUtils.isEmpty(itemBean.eduData.name))
						? itemBean.eduData.name : mContext.getString(R.string.temporary_none))));
		// For fileSize 512000, size = 500 and the label shows KB. For 2097152, size = 2048, which
		// is not below 1024, so doubleFormat(2) is shown with the M suffix.
		double size = itemBean.fileSize / 1024;
		if (itemBean.fileSize == 0) {
			holder.tv_size.setText(OpenActivityHelper.doubleFormat(0)+ mContext.getString(R.string.KB));
		} else {
			if (size < 1024) {
				holder.tv_size.setText(OpenActivityHelper.doubleFormat(size)+ mContext.getString(R.string.KB));
			} else {
				holder.tv_size.setText(OpenActivityHelper.doubleFormat(size / 1024)+ mContext.getString(R.string.M));
			}
		}
		final SyncTaskInfo syncTaskInfo = this.getSyncTaskInfo(position);
		// -1 for both values selects the plain download button when no task exists; both branches
		// then make the same setprogress call.
		int progress = -1;
		int state = -1;
		if (null != syncTaskInfo) {
			state = syncTaskInfo.state;
			progress = syncTaskInfo.progress;
			setprogress(holder.llyt_progress, holder.btn_download,holder.pb_progress, holder.tv_progress,progress,state);
		} else {
			setprogress(holder.llyt_progress, holder.btn_download,holder.pb_progress, holder.tv_progress,progress,state);
		}
		setDownloadCounts(holder,itemBean);
		// The row position is kept as the tag for onClick; the adapter is one listener shared by
		// all rows.
		holder.llyt_progress.setTag(position);
		holder.llyt_progress.setOnClickListener(ChoiceCoursewaresAdapter2.this);
		return convertView;
	}
    

	/**
	 * deleteSize 3 produces the selected prefix + "3" + the item suffix; 0 or a negative count
	 * gives the please-select prompt.
	 */
	private String selectDeleteItem() {
		String str="";
		if(deleteSize>0){
			str=mContext.getString(R.string.selected)+deleteSize+mContext.getString(R.string.item);
		}else{
			str=mContext.getString(R.string.please_select_item);
		}
		return str;
	}

	/**
	 * 课件下载次数
	 * @param holder
	 * @param itemBean
	 */
	public void setDownloadCounts(ViewHolder holder,ResourceItemBean itemBean){
		// In choice mode the count field repeats the file size, using the same KB/M rule as
		// tv_size. Otherwise it shows the download count with the number suffix.
		if(isChoice){
			double size1 = itemBean.fileSize / 1024;
			if(itemBean.fileSize == 0){
				holder.tv_counts.setText(OpenActivityHelper.doubleFormat(0) + mContext.getString(R.string.KB));
			}else{
				if (size1 < 1024) {
					holder.tv_counts.setText(OpenActivityHelper.doubleFormat(size1) + mContext.getString(R.string.KB));
				} else {
					holder.tv_counts.setText(OpenActivityHelper.doubleFormat(size1 / 1024) + mContext.getString(R.string.M));
				}
			}
		}else {
			holder.tv_counts.setText(Html.fromHtml(itemBean.downloadCount+ mContext.getString(R.string.number)));
		}
	}

	/**
	 * 显示进度，下载按钮
	 * 
	 * @param llyt_progress
	 * @param btn_download
	 * @param pb_progress
	 * @param tv_progress
	 * @param progress
	 */
	private void setprogress(LinearLayout llyt_progress, TextView btn_download,
			ProgressBar pb_progress, TextView tv_progress, int progress, int state) {
		// -1 means no task and 100 or more means finished, which shows the play label. Any other
		// value, including one below -1, shows the progress bar.
		if (progress == -1) {
			btn_download.setTextColor(mContext.getResources().getColor(R.color.white));
			btn_download.setVisibility(View.VISIBLE);
			btn_download.setText(mContext.getString(R.string.download));
			btn_download.setBackgroundResource(R.drawable.book_download_bg);
			tv_progress.setVisibility(View.GONE);
			pb_progress.setProgress(0);
			pb_progress.setVisibility(View.GONE);
		} else if (progress >= 100) {
			btn_download.setTextColor(mContext.getResources().getColor(R.color.title_bar_bg));
			btn_download.setVisibility(View.VISIBLE);
			btn_download.setText(mContext.getString(R.string.play));
			btn_download.setBackgroundResource(R.drawable.book_read_bg);
			tv_progress.setVisibility(View.GONE);
			pb_progress.setProgress(100);
			pb_progress.setVisibility(View.GONE);
		} else {
			// The continue label shown here is the exact text onClick checks, so both literals
			// must match for resume and pause to work.
			if (state != SyncTask.State.START.getValue()) {
				// continue
				tv_progress.setText("继续");
			} else {
				// progress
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
		// Recovers the Integer position that getView stored as the tag.
		final int position = Integer.parseInt(v.getTag().toString());
		final SyncTaskInfo syncTaskInfo = this.getSyncTaskInfo(position);
		final int progress = (syncTaskInfo == null) ? -1: syncTaskInfo.progress;
		switch (v.getId()) {
		case R.id.llyt_choice_item_progress:
			// No task yet: a logged-in user is needed before download is delegated. Otherwise a
			// toast is shown and login opens.
			if (progress < 0) {
				if (userService.getCurrentUser() == null) {
					Toast.makeText(mContext, mContext.getString(R.string.pleaseLogin), Toast.LENGTH_SHORT).show();;
					OpenActivityHelper.login(mContext);
				} else {
					download(position);
				}
			} else if (progress >= 100) {
				startActivity(syncTaskInfo, position);
			} else {
				// The label is found inside the clicked progress layout. If it shows the continue
				// text, the task is started, otherwise it is stopped.
				TextView tv_progress = (TextView) v.findViewById(R.id.tv_choice_item_progress);
				String str=tv_progress.getText().toString();
				if ("继续".equals(str)) {
					this.syncTaskHelper.startTask(syncTaskInfo);
				} else {
					this.syncTaskHelper.stopTask(syncTaskInfo);
				}
			}
			break;
		}
	}
	
	public abstract void download(int position);
	public abstract void startActivity(SyncTaskInfo syncTaskInfo,int position);
	/**
	 * Receives the header text computed during each row bind: the my-courseware title, a selection
	 * count, a select prompt, or an empty string for a non-ListView parent.
	 */
	public abstract void setTitleDeleteState(String txt);
	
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
		CheckBox checkBox;
	}
	
	/**
	 * Returns resource ids in row order, each narrowed to int; filling from the end gives the same
	 * array.
	 */
	public int[] getItemIds() {
		int[] ids = new int[this.getCount()];
		for (int i = this.getCount() - 1; i >= 0; i--) {
			ids[i] = (int) this.getItemId(i);
		}
		return ids;
	}

	/**
	 * The task is found by resource id rather than position, so it stays matched to its item when
	 * rows move.
	 */
	public SyncTaskInfo getSyncTaskInfo(int position) {
		resId = (int) this.getItemId(position);
		return (this.syncTaskInfos == null) ? null : this.syncTaskInfos.get(resId);
	}

	public void setSyncTaskInfos(SparseArray<SyncTaskInfo> syncTaskInfos) {
		this.syncTaskInfos = syncTaskInfos;
	}

}
