/*
 * Backs an expandable list of downloaded resources grouped by category, where each child row shows
 * a thumbnail, file size, download progress and a checkbox used to pick rows for deletion. Data
 * comes from setRecordListResult, and per-resource download state comes from setSyncTaskInfos
 * keyed by resource id. Positions are turned into ids through the idsLists cache that getItemIds
 * fills. Edit mode is read from the parent list's choice mode each time a child row is bound.
 * Subclasses supply the title updates, downloading, opening, download-all prompts and the
 * post-delete step.
 */
package com.valteza.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.valteza.api.bean.resource.DownRecordListResult;
import com.valteza.comm.sync.SyncTask;
import com.valteza.comm.sync.SyncTaskInfo;
import com.valteza.comm.test.activity.i.SyncTaskHelper;
import com.valteza.comm.util.StringUtils;
import com.valteza.service.impl.AbstractUserService;
import com.valteza.tools.OpenActivityHelper;
import com.valteza.worklearn.R;

import java.util.ArrayList;
import java.util.List;

public abstract class CoursewareHistoryAdapter extends BaseExpandableListAdapter
		implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * Source of groups and children; while it or its data is null the adapter reports zero groups.
	 */
	private DownRecordListResult recordListResult;
	/**
	 * Overwritten on every child bind from the parent's choice mode; onClick reads it to decide
	 * whether row taps toggle the checkbox.
	 */
	private boolean isEditState;
	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * The placeholder is shown for an empty URL or a failed load, and images are cached in memory
	 * and on disc.
	 */
	DisplayImageOptions options = (new DisplayImageOptions.Builder())
			.showImageForEmptyUri(R.drawable.courseware).showImageOnFail(R.drawable.courseware)
			.cacheInMemory(true).cacheOnDisc(true).considerExifParams(false)
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
	private LayoutInflater inflater;
	/**
	 * Holds a resolved color value from getColor, not a resource id; it is appended into the font
	 * tag of the author line.
	 */
	private int orangenColorId;
	private int greenColorId;
	private boolean isChoice;
	private Context mContext;
	private boolean isBook = false;

	/**
	 * Selected resource ids, stored with the id as both key and value so indexOfValue and valueAt
	 * work directly on ids.
	 */
	SparseIntArray deleteIds = new SparseIntArray();
	/**
	 * Download task state keyed by resource id; null makes every row look not downloaded.
	 */
	private SparseArray<SyncTaskInfo> syncTaskInfos;
	private AbstractUserService userService;
	private SyncTaskHelper syncTaskHelper;
	/**
	 * Per-group lists of child ids, in the same order as the groups and children, built by
	 * getItemIds and read by position lookups.
	 */
	private List<List<Integer>> idsLists;
	/**
	 * Overwritten by each getSyncTaskInfo call with the id it just looked up.
	 */
	int resId;

	public CoursewareHistoryAdapter(Context context, boolean isChoice) {
		this.isChoice = isChoice;
		userService = AbstractUserService.newInstance(context);
		// The helper is fetched by a custom service name and may be null; delete checks for null
		// before using it.
		syncTaskHelper = (SyncTaskHelper) context.getSystemService("synctask_service");
		mContext = context;

		greenColorId = context.getResources().getColor(R.color.text_green);
		orangenColorId = context.getResources().getColor(R.color.text_orange);

		inflater = LayoutInflater.from(context);
	}

	public DownRecordListResult getRecordListResult() {
		return recordListResult;
	}

	public void setRecordListResult(DownRecordListResult recordListResult) {
		this.recordListResult = recordListResult;
	}

	public boolean isBook() {
		return isBook;
	}

	public void setBook(boolean isBook) {
		this.isBook = isBook;
	}

	public boolean isEditState() {
		return isEditState;
	}

	public void setEditState(boolean isEditState) {
		this.isEditState = isEditState;
	}

	@Override
	public int getGroupCount() {
		return recordListResult == null || recordListResult.data == null ? 0 : recordListResult.data
				.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group whose list is null reports zero children, and getGroupView shows that count.
		return recordListResult == null || recordListResult.data == null
				|| recordListResult.data.get(groupPosition).list == null ? 0 : recordListResult.data
				.get(groupPosition).list.size();
	}

	@Override
	public DownRecordListResult.Category getGroup(int groupPosition) {
		// No null or range check; callers must stay within getGroupCount and must have set the
		// data.
		return recordListResult.data.get(groupPosition);
	}

	@Override
	public DownRecordListResult.Resource getChild(int groupPosition, int childPosition) {
		return recordListResult.data.get(groupPosition).list.get(childPosition);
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
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		// Recycled group rows carry their holder in the view tag, so the views are looked up only
		// when a row is first inflated.
		groupHolder holder = null;
		if (convertView == null) {
			holder = new groupHolder();
			convertView = inflater.inflate(R.layout.book_history_group_item2, null);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_book_history_group_title);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_book_history_group_content);
			
			holder.btn_download_all=(Button) convertView.findViewById(R.id.btn_download_all);
			holder.btn_download_all.setVisibility(View.VISIBLE);
			
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_book_history_group_category);
			convertView.setTag(holder);
		} else {
			holder = (groupHolder) convertView.getTag();
		}
		DownRecordListResult.Category group = getGroup(groupPosition);
		holder.tv_title.setText(group.name);
		holder.tv_content.setText(getChildrenCount(groupPosition) + "节");

		if (!isExpanded)
			holder.iv_icon
					.setImageResource(R.drawable.book_history_group_item_down2);
		else
			holder.iv_icon
					.setImageResource(R.drawable.book_history_group_item_up2);
		// The group position is stored in the tag so onClick can tell which group's download-all
		// was pressed.
		holder.btn_download_all.setTag(groupPosition);
		holder.btn_download_all.setOnClickListener(this);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		DownRecordListResult.Resource item = getChild(groupPosition, childPosition);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.courseware_history_list_item, null);

			holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_choice_item_icon);
			// The icon and the row area carry the holder itself as their tag so onClick can reach
			// the row's checkbox.
			holder.iv_icon.setTag(holder);
			holder.iv_icon.setOnClickListener(this);

			holder.llyt1 = convertView.findViewById(R.id.llyt1);
			holder.llyt1.setOnClickListener(this);
			holder.llyt1.setTag(holder);

			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_choice_item_title);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_choice_item_content);
			holder.tv_author = (TextView) convertView.findViewById(R.id.tv_choice_item_author);

			holder.tv_counts = (TextView) convertView.findViewById(R.id.tv_choice_item_counts);
			holder.tv_progress = (TextView) convertView.findViewById(R.id.tv_choice_item_progress);
			holder.btn_download = (TextView) convertView.findViewById(R.id.btn_choice_item_download);
			holder.pb_progress = (ProgressBar) convertView.findViewById(R.id.pb_book_download);
			holder.llyt_progress = (LinearLayout) convertView
					.findViewById(R.id.llyt_choice_item_progress);
			// 选框
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		imageLoader.displayImage(item.imgUrl, holder.iv_icon, options);

		holder.tv_title.setText(item.fileName);
		holder.tv_content.setText(item.memo);
		// Builds the author line as a colored category label followed by the group name, or the
		// "none" string when the name is empty.
		holder.tv_author.setText(Html.fromHtml(new StringBuilder("<font color='").append(orangenColorId)
				.append("'>").append(mContext.getString(R.string.belong_to_category)).append("</font>")
				.append(getGroup(groupPosition) != null&&!StringUtils.isEmpty(getGroup(groupPosition).name) ? getGroup(groupPosition).name
						: mContext.getString(R.string.temporary_none))
				.toString()));

		// Sizes are divided by 1024; a result below 1024 is shown in KB, otherwise it is divided
		// again and shown in M, e.g. 1572864 gives 1536 and then 1.5 M.
		double fileSize=item.fileSize/1024;

		// A zero size is shown as a formatted zero in KB.
		if (0l == item.fileSize) {
			holder.tv_counts.setText(new StringBuilder(String.valueOf(OpenActivityHelper.doubleFormat(0d))).append(mContext.getString(R.string.KB)).toString());
		} else {
			holder.tv_counts.setText(fileSize < 1024 ? new StringBuilder(String.valueOf(OpenActivityHelper.doubleFormat(fileSize))).append(mContext.getString(R.string.KB)).toString():
				new StringBuilder(String.valueOf(OpenActivityHelper.doubleFormat(fileSize/1024.0))).append(mContext.getString(R.string.M)).toString());
		}
		// A task passes its progress and state to setprogress, and the download-count hook runs
		// only while it is under 100; with no task, -1 selects the plain download button.
		SyncTaskInfo syncTaskInfo = getSyncTaskInfo(groupPosition, childPosition);
		if (syncTaskInfo != null) {

			setprogress(holder.llyt_progress, holder.btn_download, holder.pb_progress,
					holder.tv_progress, syncTaskInfo.progress, syncTaskInfo.state);

			if (syncTaskInfo.progress < 100) {  
				setDownloadCounts(holder, item);
			}

		} else {
			setprogress(holder.llyt_progress, holder.btn_download, holder.pb_progress,
					holder.tv_progress, -1, -1);
			setDownloadCounts(holder, item);
		}
		// The listener is detached first so that restoring a recycled checkbox's checked state
		// does not fire onCheckedChanged and alter deleteIds.
		holder.checkBox.setOnCheckedChangeListener(null);
		
		// The resource id is stored in the tag and parsed back by onCheckedChanged.
		holder.checkBox.setTag(item.id);

		holder.checkBox.setChecked(deleteIds.indexOfValue(item.id) == -1 ? false : true);

		holder.checkBox.setOnCheckedChangeListener(this);
		String title = "";
		// The cast to ListView works because ExpandableListView extends it. CHOICE_MODE_NONE means
		// not editing, so the selection is cleared and the default title is used. Any other mode
		// shows the checkboxes and a title with the selected count.
		if (parent instanceof ExpandableListView) {
			int choiceMode = ((ListView) parent).getChoiceMode();
			if (choiceMode == ListView.CHOICE_MODE_NONE) {// 当前是否处于编辑状态.
				isEditState = false;
				holder.checkBox.setVisibility(View.GONE);
				if (deleteIds != null)
					deleteIds.clear();
				holder.checkBox.setChecked(false);
				if(isBook){
					title = mContext.getString(R.string.my_book);
				}else{
					title = mContext.getString(R.string.myCourseware);
				}

				holder.llyt1.setClickable(false);
				holder.iv_icon.setClickable(false);
			} else {
				isEditState = true;

				holder.llyt1.setClickable(true);
				holder.iv_icon.setClickable(true);

				holder.checkBox.setVisibility(View.VISIBLE);
				title = selectDeleteItem();
			}
		}
		// The title is pushed on every child bind; it stays empty when the parent is not an
		// ExpandableListView.
		setTitleDeleteState(title);

		// The progress area is tagged with the resource id; onClick maps it back to positions.
		holder.llyt_progress.setTag(item.id);
		holder.llyt_progress.setOnClickListener(this);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@android.annotation.SuppressLint("UseSparseArrays")
	public int[] getItemIds() {
		idsLists = new ArrayList<List<Integer>>();

		int size = 0;
		for (int i = 0; i < getGroupCount(); i++) {
			List<Integer> idList = new ArrayList<Integer>();

			for (int j = 0; j < getChildrenCount(i); j++) {

				idList.add((int) getChildId(i, j));
				size++;
			}
			idsLists.add(idList);
		}
		int[] idsArray = new int[size];
		int index = 0;
		for (int i = 0; i < getGroupCount(); i++) {
			for (int j = 0; j < getChildrenCount(i); j++) {
				idsArray[index] = idsLists.get(i).get(j);
				index++;
			}
		}
		return idsArray;
	}

	public int getId(int groupPosition, int childPosition) {
		// The cache is built only when absent, so positions must fit the shape the data had when
		// it was built.
		if (idsLists == null) {
			getItemIds();
		}
		return idsLists.get(groupPosition).get(childPosition);
	}

	/**
	 * 根據課件id
	 * 
	 * @param resId
	 * @return int[0]=groupPosition,int[1]= childPosition
	 */
	private int[] getChildrenAndGroupPositonByResId(int resId) {
		if (idsLists == null) {
			getItemIds();
		}
		// Every row is scanned and the last match wins; an id that is not found yields {0, 0}.
		int childrenId = 0;
		int groupId = 0;
		for (int i = 0; i < getGroupCount(); i++) {
			for (int j = 0; j < getChildrenCount(i); j++) {
				if (resId == idsLists.get(i).get(j)) {
					groupId = i;
					childrenId = j;
				}
			}
		}
		return new int[] { groupId, childrenId };
	}

	@Override
	@android.annotation.SuppressLint("NewApi")
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// The tag holds the resource id. An id is added only if absent and removed by its index,
		// so toggling never duplicates an entry. The title is then refreshed.
		int resId = Integer.parseInt(buttonView.getTag().toString());
		int index = deleteIds.indexOfValue(resId);
		if (isChecked) {
			if (index == -1)
				deleteIds.put(resId, resId);
		} else {
			if (index != -1)
				deleteIds.removeAt(index);
		}

		String title = selectDeleteItem();
		setTitleDeleteState(title);

	}

	public String selectDeleteItem() {
		String title;
		// With no selection this gives the prompt string; otherwise it joins the selected label,
		// the count and the item label, e.g. two ids give selected + 2 + item.
		if (deleteIds.size() == 0) {
			title = mContext.getString(R.string.please_select_item);
		} else {
			title = new StringBuilder(String.valueOf( mContext.getString(R.string.selected))).append(deleteIds.size()).append(
					mContext.getString(R.string.item)).toString();
		}
		return title;
	}

	public void delete() {
		// Each id is mapped back to a position to find its sync task. Only ids that are still listed
		// and have a task and a non-null helper cause a deleteTask call. The selection is cleared afterwards in
		// every case.
		for (int i = 0; i < deleteIds.size(); i++) {
			int resId = deleteIds.valueAt(i);
			// A missing id maps to {0, 0}, so the contains check below keeps it from acting on the
			// first row's task; idsLists is non-null here because this lookup builds it.
			int[] childrenAndGroupPositon = getChildrenAndGroupPositonByResId(resId);
			int groupPositon = childrenAndGroupPositon[0];
			int childrenPositon = childrenAndGroupPositon[1];
			boolean found = false;
			for (List<Integer> ids : idsLists) {
				found |= ids.contains(resId);
			}
			if (!found) {
				continue;
			}

			SyncTaskInfo syncTaskInfo = getSyncTaskInfo(groupPositon, childrenPositon);
			if (syncTaskInfo != null) {
				if (syncTaskHelper != null) {
					syncTaskHelper.deleteTask(syncTaskInfo);
				}
			}
		}
		deleteIds.clear();
		// Subclass hook, run after the selection has been cleared.
		deleteSuccess();
	}

	public SparseIntArray getDeleteIds() {
		return deleteIds;
	}

	/**
	 * Receives the title computed on each bind and each checkbox change.
	 */
	public abstract void setTitleDeleteState(String title);

	/**
	 * Empty hook that subclasses may override to fill in counts for rows not yet fully downloaded.
	 */
	public void setDownloadCounts(ViewHolder holder, DownRecordListResult.Resource item) {
	}

	/**
	 * Three display states: -1 shows the download button, 100 or more shows the play button, and
	 * anything between shows the progress bar and label.
	 */
	private void setprogress(LinearLayout llyt_progress, TextView btn_download, ProgressBar pb_progress,
			TextView tv_progress, int progress, int state) {
		if (progress == -1) {
			btn_download.setTextColor(mContext.getResources().getColor(R.color.white));
			btn_download.setVisibility(View.VISIBLE);
			btn_download.setText(mContext.getString(R.string.download));
			btn_download.setBackgroundResource(R.drawable.book_download_bg);
			tv_progress.setVisibility(View.GONE);
			pb_progress.setProgress(0);
			pb_progress.setVisibility(View.GONE);
		} else if (progress >= 100) {
			btn_download.setTextColor(mContext.getResources().getColor(
					R.color.title_bar_bg));
			btn_download.setVisibility(View.VISIBLE);
			btn_download.setText(mContext.getString(R.string.play));
			btn_download.setBackgroundResource(R.drawable.book_read_bg);
			tv_progress.setVisibility(View.GONE);
			pb_progress.setProgress(100);
			pb_progress.setVisibility(View.GONE);
		} else {
			// Any state other than START shows "继续"; onClick compares against this exact text to
			// choose between starting and stopping, so the two must match.
			if (state != SyncTask.State.START.getValue())
				tv_progress.setText("继续");
			else
				tv_progress.setText(new StringBuilder(String.valueOf(progress)).append("%").toString());
			btn_download.setVisibility(View.GONE);
			tv_progress.setVisibility(View.VISIBLE);
			pb_progress.setProgress(progress);
			pb_progress.setVisibility(View.VISIBLE);
		}
	}

	public abstract void deleteSuccess();

	@Override
	public void onClick(View v) {
		int groupPositon;
		int childrenPositon;
		switch (v.getId()) {
		
			case R.id.btn_download_all:
			    int groupPosition = Integer.parseInt(v.getTag().toString());
				downloadAllTip(groupPosition);
				break;
				
		case R.id.llyt1:
		case R.id.iv_choice_item_icon:
			// In edit mode a tap on the row or icon toggles the checkbox via performClick, which
			// in turn runs onCheckedChanged.
			if (isEditState) {
				ViewHolder holder = (ViewHolder) v.getTag();
				holder.checkBox.performClick();
			}
			break;
		case R.id.llyt_choice_item_progress:
			// The tag holds the resource id, which is mapped to positions to find the task; with
			// no task, progress is -1.
			int resId = Integer.parseInt(v.getTag().toString());
			int[] i = getChildrenAndGroupPositonByResId(resId);
			groupPositon = i[0];
			childrenPositon = i[1];

			SyncTaskInfo syncTaskInfo = getSyncTaskInfo(groupPositon, childrenPositon);
				
			int progress = syncTaskInfo == null ? -1 : syncTaskInfo.progress;
			
			
			// 未下载 -1 未完成 1，2.。99 完成 100
			if (progress < 0) {
				// Downloading requires a logged-in user; without one a toast is shown and the
				// login screen opened instead.
				if (userService.getCurrentUser() == null) {
					Toast.makeText(mContext,  mContext.getString(R.string.pleaseLogin), Toast.LENGTH_SHORT).show();
					OpenActivityHelper.login(mContext);
					return;
				}

				// 下载
				download(groupPositon, childrenPositon);
				break;
			} else if(progress >= 100){// 完成
				startActivity(syncTaskInfo, groupPositon, childrenPositon);
				return;
			}else 
			// 停止
			// 开始 "继续"
			if ("继续".equals(((TextView)v.findViewById(R.id.tv_choice_item_progress)).getText().toString())) {
				syncTaskHelper.startTask(syncTaskInfo);
			} else {
				syncTaskHelper.stopTask(syncTaskInfo);
			}
			break;
		}
	}

	public SyncTaskInfo getSyncTaskInfo(int groupPosition, int childPosition) {
		// The position is mapped to an id through idsLists, which is built here on first use, and
		// that id keys the task lookup.
		resId = getId(groupPosition, childPosition);
		return syncTaskInfos == null ? null : syncTaskInfos.get(resId);
	}

	public void setSyncTaskInfos(SparseArray<SyncTaskInfo> syncTaskInfos) {
		this.syncTaskInfos = syncTaskInfos;
	}

	public abstract void download(int groupPositon, int childPosition);

	public abstract void startActivity(SyncTaskInfo syncTaskInfo,
			int groupPositon, int childPosition);
	
	
	public abstract void downloadAllTip(int groupPositon);
	
	// ////////////////////////////内部类//////////////////////////////////
	class ViewHolder {
		// 选框
		CheckBox checkBox;
		ImageView iv_icon;
		TextView tv_title;
		TextView tv_content;
		TextView tv_author;
		TextView tv_counts;

		TextView tv_progress;
		// 可以下载
		TextView btn_download;
		/**
		 * Tagged with the resource id and used as the click target for download, play and start or
		 * stop.
		 */
		LinearLayout llyt_progress;
		ProgressBar pb_progress;
		/**
		 * Tagged with the holder; in edit mode a click on it toggles the checkbox.
		 */
		View llyt1;
	}

	/**
	 * Cached views of a group row, stored as the group view's tag.
	 */
	class groupHolder {
		TextView tv_title;
		TextView tv_content;
		Button btn_download_all;
		ImageView iv_icon;
	}
}
