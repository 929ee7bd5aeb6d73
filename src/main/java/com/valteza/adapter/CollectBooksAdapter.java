/*
 * Shows the collected books, each row with a download, progress or read control, and leaves the
 * actual actions to a subclass. The caller supplies the books through setResourceListResult and
 * the current download tasks through setSyncTaskInfos, a SparseArray keyed by resource id, then
 * refreshes the list. getView picks each row's control from its task's progress. onClick reads the
 * same task back to start a download, open the book, or pause and resume through the
 * SyncTaskHelper service. When the ListView is in a choice mode, rows show checkboxes and the
 * subclass receives a title built from deleteSize.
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
import com.valteza.service.impl.AbstractUserService;
import com.valteza.tools.OpenActivityHelper;
import com.valteza.worklearn.R;

/**
 * 我收藏的书籍
 * 
 * 
 */
public abstract class CollectBooksAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * Falls back to the book drawable when the image URL is empty or loading fails, and caches
	 * images both in memory and on disk.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options = new DisplayImageOptions.Builder()//
			.showImageForEmptyUri(R.drawable.book)//
			.showImageOnFail(R.drawable.book)//
			.cacheInMemory(true).cacheOnDisc(true).considerExifParams(false)
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)//
			.build();

	private AbstractUserService userService;

	private ResourceListResult resourceListResult;

	/**
	 * Resolved color ints, written into the HTML font tags of the count text.
	 */
	private int greenColorId;
	private int orangenColorId;

	private LayoutInflater inflater;
	/**
	 * Download tasks keyed by resource id (the item id), not by list position; while null, no row
	 * has a task.
	 */
	private SparseArray<SyncTaskInfo> syncTaskInfos;

	private SyncTaskHelper syncTaskHelper;
	/**
	 * Overwritten by every getSyncTaskInfo call with the id it last looked up.
	 */
	private int resId;
	private Context mContext;
	/**
	 * When true, the count column shows a loaded or not-loaded label instead of the download
	 * count.
	 */
	private boolean isChoice;
	/**
	 * Number of rows picked for deletion, kept by the caller through setDeleteSize and reset to 0
	 * by getView whenever the list is out of choice mode.
	 */
	private int deleteSize = 0;

	public CollectBooksAdapter(Context context, boolean isChoice) {
		this.isChoice = isChoice;
		this.userService = AbstractUserService.newInstance(context);
		// Looked up by the name "synctask_service"; the cast fails unless the context returns a
		// SyncTaskHelper for that name.
		this.syncTaskHelper = (SyncTaskHelper) context.getSystemService("synctask_service");
		mContext = context;
		greenColorId = context.getResources().getColor(R.color.text_green);
		orangenColorId = context.getResources().getColor(R.color.text_orange);
		this.inflater = LayoutInflater.from(context); 
	}
	
	public int getDeleteSize() {
		return deleteSize;
	}

	public void setDeleteSize(int deleteSize) {
		this.deleteSize = deleteSize;
	}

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

	public ResourceListResult getResourceListResult() {
		return resourceListResult;
	}

	public void setResourceListResult(ResourceListResult resourceListResult) {
		this.resourceListResult = resourceListResult;
	}

	@Override
	public int getCount() {
		return this.resourceListResult == null || this.resourceListResult.data == null ? 0 : resourceListResult.data.size();
	}

	@Override
	public ResourceItemBean getItem(int position) {
		return this.resourceListResult.data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids come from the resource itself, so getSyncTaskInfo can match a row to its task even
		// after the list order changes.
		return getItem(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ResourceItemBean recommon = getItem(position);
		ViewHolder viewHolder = null;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.collect_books_list_item, parent, false);
			viewHolder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_choice_item_icon);
			viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_choice_item_title);
			viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_choice_item_content);
			viewHolder.tv_size = (TextView) convertView.findViewById(R.id.tv_choice_item_size);
			viewHolder.tv_author = (TextView) convertView.findViewById(R.id.tv_choice_item_author);
			viewHolder.tv_counts = (TextView) convertView.findViewById(R.id.tv_choice_item_counts);
			viewHolder.tv_progress = (TextView) convertView.findViewById(R.id.tv_choice_item_progress);
			viewHolder.btn_download = (TextView) convertView.findViewById(R.id.btn_choice_item_download);
			viewHolder.pb_progress = (ProgressBar) convertView.findViewById(R.id.pb_book_download);

			viewHolder.llyt_progress = (LinearLayout) convertView.findViewById(R.id.llyt_choice_item_progress);
			viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		 
		// The choice mode is read from the parent for every row, so switching the ListView's mode
		// and refreshing is enough to show or hide the checkboxes; if the parent is not a ListView
		// the title stays empty.
		String title = "";
		if(parent instanceof ListView){
			if(((ListView)parent).getChoiceMode()== ListView.CHOICE_MODE_NONE){
				viewHolder.checkBox.setVisibility(View.GONE);
				title = mContext.getString(R.string.my_book);
				// Leaving choice mode clears the selection count so the next selection starts from
				// zero.
				deleteSize = 0;
			}else{ 
				viewHolder.checkBox.setVisibility(View.VISIBLE);
				title = selectDeleteItem();
			} 
		}
		// Runs for every bound row, so the subclass receives the same title many times per
		// refresh.
		setTitleDeleteState(title);
		imageLoader.displayImage(recommon.imgUrl, viewHolder.iv_icon, options);

		viewHolder.tv_title.setText(recommon.name);
		viewHolder.tv_content.setText(recommon.memo);
		String author = recommon.author != null && !"".equals(recommon.author) ? recommon.author : mContext.getString(R.string.admin);
		viewHolder.tv_author.setText(author);
		
		// Sizes below 1024 KB show in KB, larger ones in M; e.g. a fileSize of 2097152 gives a
		// temp_size of 2048, which is not below 1024, so the row shows 2048 / 1024 = 2 M. A size
		// of zero shows 0 KB.
		double temp_size = recommon.fileSize / 1024;
		if(0== recommon.fileSize){
			viewHolder.tv_size.setText(OpenActivityHelper.doubleFormat(0) + mContext.getString(R.string.KB));
		}else{
			viewHolder.tv_size .setText(temp_size < 1024 ? OpenActivityHelper.doubleFormat(temp_size) + mContext.getString(R.string.KB) : OpenActivityHelper.doubleFormat(temp_size / 1024) + mContext.getString(R.string.M)); 
		}
		
		// A row without a task is passed progress -1, which setprogress shows as the download
		// button.
		SyncTaskInfo syncTaskInfo = getSyncTaskInfo(position);
		if (syncTaskInfo != null) {
			setprogress(viewHolder.llyt_progress, viewHolder.btn_download, viewHolder.pb_progress, viewHolder.tv_progress, syncTaskInfo.progress, syncTaskInfo.state);
			// A finished task turns the count text green; with isChoice set it shows the loaded
			// label instead of the count.
			if (syncTaskInfo.progress >= 100) {
				String text = isChoice ? "已加载" : recommon.downloadCount + "" + mContext.getString(R.string.number);
				viewHolder.tv_counts.setText(Html.fromHtml("<big><font color='" + greenColorId + "'>" + text + "</font></big>"));
			} else {
				setDownloadCounts(viewHolder, recommon);
			}
		} else {
			setprogress(viewHolder.llyt_progress, viewHolder.btn_download, viewHolder.pb_progress, viewHolder.tv_progress, -1, -1);
			setDownloadCounts(viewHolder, recommon);
		}

		// The position tag lets onClick find the row's item and task; the listener is set again on
		// each bind because rows are recycled.
		viewHolder.llyt_progress.setTag(position);
		viewHolder.llyt_progress.setOnClickListener(this);

		return convertView;
	}

	/**
	 * Builds the title shown during selection: the selected-items phrase with the count when
	 * deleteSize is positive, otherwise a prompt to pick items.
	 */
	private String selectDeleteItem() {
		String title;
		if(deleteSize > 0){
			title = mContext.getString(R.string.selected)+deleteSize + mContext.getString(R.string.item);
		}else{
			title = mContext.getString(R.string.please_select_item);
		}
		return title;
	}

	/**
	 * Orange count text for rows that are not finished: the not-loaded label when isChoice is set,
	 * otherwise the download count followed by the number-unit string.
	 */
	public void setDownloadCounts(ViewHolder viewHolder, ResourceItemBean resourceItemBean) {
		if (isChoice) {
			viewHolder.tv_counts.setText(Html.fromHtml("<big><font color='" + orangenColorId + "'>未加载</font></big>"));
		} else {
			viewHolder.tv_counts.setText(Html.fromHtml("<big><font color='" + orangenColorId + "'>" + resourceItemBean.downloadCount + mContext.getString(R.string.number) +  "</font></big>"));
		}
	}

	/**
	 * Maps progress to one of three row states: -1 shows the download button, 100 or more shows
	 * the read button, and any value in between hides the button and shows the bar.
	 */
	private void setprogress(LinearLayout llyt_progress, TextView btn_download, ProgressBar pb_progress, TextView tv_progress, int progress, int state) {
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
			btn_download.setText(mContext.getString(R.string.read));
			btn_download.setBackgroundResource(R.drawable.book_read_bg);
			tv_progress.setVisibility(View.GONE);
			pb_progress.setProgress(100);
			pb_progress.setVisibility(View.GONE);

		} else {
			// The label also carries the pause and resume state that onClick reads back: "继续" when
			// the task is not in the START state, otherwise a percentage such as "42%".
			if (state != SyncTask.State.START.getValue()) {
				tv_progress.setText("继续");
			} else {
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
		// The tag set in getView is the row position; its string form is parsed back to an int.
		int position = Integer.parseInt(v.getTag().toString());
		SyncTaskInfo syncTaskInfo = getSyncTaskInfo(position);
		// Uses the same ranges as setprogress, with a missing task counting as -1.
		int progress = syncTaskInfo == null ? -1 : syncTaskInfo.progress;
		switch (v.getId()) {
		case R.id.llyt_choice_item_progress:
			if (progress < 0) {
				// Starting a download needs a logged-in user; otherwise a short toast appears and
				// the login screen opens.
				if (this.userService.getCurrentUser() == null) {
					Toast.makeText(mContext, mContext.getString(R.string.pleaseLogin), 0).show();
					OpenActivityHelper.login(mContext);

				} else {
					download(position);
				}
			} else if (progress >= 100) {
				startActivity(syncTaskInfo, position);
			} else {
				// Searches only inside the clicked progress layout, so tv_choice_item_progress
				// must stay a child of llyt_choice_item_progress in the row layout.
				TextView tv_progress = (TextView) v.findViewById(R.id.tv_choice_item_progress);
				String state = tv_progress.getText().toString();
				// The label text, not the task state, decides the action: "继续" resumes the task,
				// and a percentage label stops it.
				if ("继续".equals(state)) {
					syncTaskHelper.startTask(syncTaskInfo);
				} else {
					syncTaskHelper.stopTask(syncTaskInfo);
				}
			}
			break;

		}

	}

	/**
	 * Collects every row's resource id in list order, narrowing each long id to int.
	 */
	public int[] getItemIds() {
		int[] ids = new int[getCount()];
		for (int i = getCount() - 1; i >= 0; i--) {
			ids[i] = (int) getItemId(i);
		}

		return ids;
	}

	/**
	 * Receives the header title built in getView: the my-book string outside choice mode, the
	 * selection text inside it, or an empty string if the parent is not a ListView.
	 */
	public abstract void setTitleDeleteState(String title);
	
	/**
	 * Called when a logged-in user taps a row that has no task.
	 */
	public abstract void download(int position);

	/**
	 * Called when a row's task has reached 100 percent.
	 */
	public abstract void startActivity(SyncTaskInfo syncTaskInfo, int position);

	/**
	 * Finds the task by the row's resource id rather than by its position, and stores that id in
	 * resId.
	 */
	public SyncTaskInfo getSyncTaskInfo(int position) {

		this.resId = (int) getItemId(position);

		return syncTaskInfos == null ? null : syncTaskInfos.get(resId);
	}

	public void setSyncTaskInfos(SparseArray<SyncTaskInfo> syncTaskInfos) {
		this.syncTaskInfos = syncTaskInfos;
	}
}
