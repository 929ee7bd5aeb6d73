/*
 * Fills a two-level expandable list from a DownRecordListResult. Each category becomes a group row
 * with its name, child count and a download-all button. Each resource becomes a child row with a
 * cover, size, author and a download/read/progress control, driven by the SyncTaskInfo stored
 * under that resource's id. Positions map to resource ids through the lazily rebuilt idsLists, and
 * ids map back to positions by a scan. When the hosting list's choice mode is not
 * CHOICE_MODE_NONE, rows show checkboxes whose ids collect in deleteIds, and delete() removes the
 * matching sync tasks before calling the subclass back.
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
import com.valteza.service.impl.AbstractUserService;
import com.valteza.tools.OpenActivityHelper;
import com.valteza.worklearn.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BookHistoryAdapter2 extends BaseExpandableListAdapter implements View.OnClickListener,
	CompoundButton.OnCheckedChangeListener
{
	/**
	 * Shared image loader. The options below show the book drawable when the URL is empty or
	 * loading fails, cache covers in memory and on disc, and stretch them to the view.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.book)
			.showImageOnFail(R.drawable.book).cacheInMemory(true)
			.cacheOnDisc(true).considerExifParams(false)
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.build();
	private Context mContext;
	/**
	 * Overwritten by getSyncTaskInfo with the last resource id it looked up; the parameters and
	 * locals named resId elsewhere shadow it.
	 */
	int resId;
	/**
	 * Resolved colour values, not resource ids, read once in the constructor and written into the
	 * font color of the HTML count labels.
	 */
	private int orangenColorId, greenColorId;
	private DownRecordListResult recordListResult;
	/**
	 * For each group, the resource ids in child order. Null means stale, and getId and
	 * getChildrenAndGroupPositonByResId then rebuild it through getItemIds.
	 */
	private List<List<Integer>> idsLists;
	private LayoutInflater inflater;
	// 是否是书籍
	private boolean isBook = false;
	// 是否处于编辑状态
	private boolean isEditState;
	public DownRecordListResult getRecordListResult()
	{
		return recordListResult;
	}
	public void setRecordListResult(DownRecordListResult recordListResult)
	{
		this.recordListResult = recordListResult;
		// 数据变化后重新计算id列表
		idsLists = null;
	}
	
	public boolean isBook()
	{
		return isBook;
	}
	public void setBook(boolean isBook)
	{
		this.isBook = isBook;
	}
	public boolean isEditState()
	{
		return isEditState;
	}
	/**
	 * getChildView overwrites this flag from the list's choice mode on every child bind, so the
	 * choice mode decides the final value.
	 */
	public void setEditState(boolean isEditState)
	{
		this.isEditState = isEditState;
	}
	/**
	 * 是否是选课界面
	 */
	private boolean isChoice;

	/**
	 * The sync helper is fetched with getSystemService("synctask_service") and cast, so the
	 * context must return a SyncTaskHelper or null for that name.
	 */
	public BookHistoryAdapter2(Context context, boolean isChoice)
	{
		super();
		this.isChoice = isChoice;
		userService = AbstractUserService.newInstance(context);
		syncTaskHelper = (SyncTaskHelper) context.getSystemService("synctask_service");
		mContext = context;
		greenColorId = context.getResources().getColor(R.color.text_green);
		orangenColorId = context.getResources().getColor(R.color.text_orange);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getGroupCount()
	{
		// Zero groups when no result or no data list has been set.
		return recordListResult == null || recordListResult.data == null ? 0
				: recordListResult.data.size();
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		// A category whose list is null counts as having no children.
		return recordListResult == null || recordListResult.data == null
				|| recordListResult.data.get(groupPosition).list == null ? 0
				: recordListResult.data.get(groupPosition).list.size();
	}

	@Override
	public DownRecordListResult.Category getGroup(int groupPosition)
	{
		return recordListResult.data.get(groupPosition);
	}

	@Override
	public DownRecordListResult.Resource getChild(int groupPosition, int childPosition)
	{
		return recordListResult.data.get(groupPosition).list.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return getGroup(groupPosition).id;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		return getChild(groupPosition, childPosition).id;
	}

	@Override
	public boolean hasStableIds()
	{
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent)
	{
		GroupHolder holder;
		// Views are inflated and looked up only for a new row; recycled rows reuse the GroupHolder
		// stored in the tag.
		if (convertView == null)
		{
			holder = new GroupHolder();
			convertView = inflater.inflate(R.layout.book_history_group_item2,
					null);
			holder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_book_history_group_title);
			holder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_book_history_group_content);
			holder.btn_download_all = (Button) convertView
					.findViewById(R.id.btn_download_all);
			holder.btn_download_all.setVisibility(View.VISIBLE);
			holder.iv_icon = (ImageView) convertView
					.findViewById(R.id.iv_book_history_group_category);
			
			convertView.setTag(holder);
		} else
		{
			holder = (GroupHolder) convertView.getTag();
		}
		// 课程分类名称
		DownRecordListResult.Category group = getGroup(groupPosition);
		holder.tv_title.setText(group.name);
		// 本数
		holder.tv_content.setText(new StringBuilder(String.valueOf(getChildrenCount(groupPosition))).append("本").toString());
		// The arrow icon follows the group's expanded state on each bind.
		if (isExpanded == false)
		{
			holder.iv_icon
					.setImageResource(R.drawable.book_history_group_item_down2);
		} else
		{
			holder.iv_icon
					.setImageResource(R.drawable.book_history_group_item_up2);
		}

		// The button carries its group position, which onClick parses and passes to
		// downloadAllTip.
		holder.btn_download_all.setTag(groupPosition);
		holder.btn_download_all.setOnClickListener(this);

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent)
	{
		DownRecordListResult.Resource child = getChild(groupPosition, childPosition);
		ViewHolder holder;
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.history_books_list_item,
					null);
			holder.iv_icon = (ImageView) convertView
					.findViewById(R.id.iv_choice_item_icon);
			// Both the icon and llyt1 carry the holder, so onClick can reach this row's checkbox.
			holder.iv_icon.setTag(holder);
			holder.iv_icon.setOnClickListener(this);
			holder.llyt1 = convertView.findViewById(R.id.llyt1);
			holder.llyt1.setOnClickListener(this);
			holder.llyt1.setTag(holder);
			holder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_choice_item_title);
			holder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_choice_item_content);
			holder.tv_size = (TextView) convertView
					.findViewById(R.id.tv_choice_item_size);
			holder.tv_author = (TextView) convertView
					.findViewById(R.id.tv_choice_item_author);
			holder.tv_counts = (TextView) convertView
					.findViewById(R.id.tv_choice_item_counts);
			holder.tv_progress = (TextView) convertView
					.findViewById(R.id.tv_choice_item_progress);
			holder.btn_download = (TextView) convertView
					.findViewById(R.id.btn_choice_item_download);
			holder.pb_progress = (ProgressBar) convertView.findViewById(R.id.pb_book_download);
			holder.llyt_progress = (LinearLayout) convertView.findViewById(R.id.llyt_choice_item_progress);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
			
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		imageLoader.displayImage(child.imgUrl, holder.iv_icon, options);
		holder.tv_title.setText(child.fileName);
		holder.tv_content.setText(child.memo);
		holder.tv_author.setText(child.author == null || "".equals(child.author) ? mContext.getString(R.string.admin)
				: child.author);
		// For example, 2097152 gives 2048, which is not below 1024, so 2048 / 1024 = 2 is shown
		// with the M string. A value giving 500 is shown with the KB string. A size of exactly 0
		// is shown as 0 KB.
		double fileSize = child.fileSize / 1024;
		if (0 == child.fileSize)
		{
			holder.tv_size.setText(new StringBuilder(String.valueOf(OpenActivityHelper.doubleFormat(0.0))).append(mContext.getString(R.string.KB)).toString());
		} else
		{
			holder.tv_size
					.setText(fileSize < 1024 ? new StringBuilder(String.valueOf(OpenActivityHelper.doubleFormat(fileSize))).append(mContext.getString(R.string.KB))
							.toString() : new StringBuilder(String.valueOf(OpenActivityHelper.doubleFormat(fileSize / 1024))).append(mContext.getString(R.string.M))
							.toString());
		}

		// The row's state comes from the task stored under this resource's id. No task is treated
		// as progress -1, which means not downloaded.
		SyncTaskInfo syncTaskInfo = getSyncTaskInfo(groupPosition,
				childPosition);
		if (syncTaskInfo != null)
		{
			setprogress(holder.llyt_progress, holder.btn_download, holder.pb_progress, holder.tv_progress, syncTaskInfo.progress, syncTaskInfo.state);
			// A finished task shows the loaded label, whose text is only filled in choice mode. An
			// unfinished one gets the same label as a row with no task.
			if (syncTaskInfo.progress >= 100)
			{
				holder.tv_counts
						.setText(Html
								.fromHtml(new StringBuilder("<big><font color='").append(greenColorId).append("'>").append(isChoice ? "已加载"
										: "").toString()));
			} else
			{
				setDownloadCounts(holder, child);
			}
		} else
		{
			setprogress(holder.llyt_progress, holder.btn_download, holder.pb_progress, holder.tv_progress, -1, -1);
			setDownloadCounts(holder, child);
		}
		
		// 设置点击的状态
		holder.checkBox.setOnCheckedChangeListener(null);
		// The listener is detached above before the checkbox is reused. Without that, setChecked
		// on a recycled row would fire onCheckedChanged and add or remove another resource's id.
		// The tag holds the id that onCheckedChanged reads back.
		holder.checkBox.setTag(Integer.valueOf(child.id));
		// The box is checked when this id is already selected. indexOfValue is a linear scan of
		// deleteIds.
		holder.checkBox.setChecked(deleteIds.indexOfValue(child.id) != -1);
		holder.checkBox.setOnCheckedChangeListener(this);
		String title = "";
		// The list's choice mode is re-read on every bind. With none, edit mode ends, the checkbox
		// is hidden, every selection is dropped, the rows stop being clickable and the title
		// becomes "my book" or "my courseware". Otherwise the checkbox shows, the rows become
		// clickable and the title is the selection count.
		if (parent instanceof ExpandableListView)
		{
			if (((ListView) parent).getChoiceMode() == ListView.CHOICE_MODE_NONE)
			{
				isEditState = false;
				
				holder.checkBox.setVisibility(View.GONE);
				if (deleteIds != null)
				{
					deleteIds.clear();
				}
				holder.checkBox.setChecked(false);
				if (isBook)
				{
					title = mContext.getString(R.string.my_book);
				} else
				{
					title = mContext.getString(R.string.myCourseware);
				}
				holder.llyt1.setClickable(false);
				holder.iv_icon.setClickable(false);
			} else
			{
				isEditState = true;
				holder.llyt1.setClickable(true);
				holder.iv_icon.setClickable(true);
				holder.checkBox.setVisibility(View.VISIBLE);
				title = selectDeleteItem();
			}
		}
		// Called on each child bind, so the subclass's title tracks the current mode and
		// selection.
		setTitleDeleteState(title);
		// The progress area carries the resource id, which onClick maps back to positions.
		holder.llyt_progress.setTag(child.id);
		holder.llyt_progress.setOnClickListener(this);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}

	/**
	 * Selected resource ids, each stored as both key and value, so a repeated put cannot add a
	 * duplicate.
	 */
	SparseIntArray deleteIds = new SparseIntArray();

	/**
	 * Rebuilds idsLists and returns every child id flattened in group-then-child order. For
	 * example, groups with ids [5, 9] and [3] give [5, 9, 3]. The long ids are cast to int.
	 */
	@SuppressLint("UseSparseArrays")
	public int[] getItemIds()
	{
		int size = 0;
		idsLists = new ArrayList<List<Integer>>();
		for (int i = 0; i < getGroupCount(); i++)
		{
			List<Integer> idList = new ArrayList<Integer>();
			for (int j = 0; j < getChildrenCount(i); j++)
			{
				idList.add((int) getChildId(i, j));
				size++;
			}
			idsLists.add(idList);
		}
		int[] idsArray = new int[size];
		int index = 0;
		for (int i = 0; i < getGroupCount(); i++)
		{
			for (int j = 0; j < getChildrenCount(i); j++)
			{
				idsArray[index] = idsLists.get(i).get(j);
				index++;
			}
		}
		return idsArray;
	}

	/**
	 * The cached list is rebuilt only after setRecordListResult has cleared it, so a position
	 * resolves against the data last set.
	 */
	public int getId(int groupPosition, int childPosition)
	{
		if (idsLists == null)
		{
			getItemIds();
		}
		return idsLists.get(groupPosition).get(childPosition);
	}

	/**
	 * Scans every position and keeps the last match. When no child has the id, it returns {0, 0},
	 * which is indistinguishable from the first child of the first group.
	 */
	private int[] getChildrenAndGroupPositonByResId(int resId)
	{
		if (idsLists == null)
		{
			getItemIds();
		}
		int[] result = new int[2];
		int childrenId = 0;
		int groupId = 0;
		for (int i = 0; i < getGroupCount(); i++)
		{
			for (int j = 0; j < getChildrenCount(i); j++)
			{
				if (resId == idsLists.get(i).get(j))
				{
					groupId = i;
					childrenId = j;
				}
			}
		}
		result[0] = groupId;
		result[1] = childrenId;
		return result;
	}

	@SuppressLint("NewApi")
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// The tag was set from the resource id in getChildView. Checking adds the id only if it is
		// absent, unchecking removes it only if present, and then the title is recomputed.
		int resId = Integer.parseInt(buttonView.getTag().toString());
		int index = deleteIds.indexOfValue(resId);

		if (isChecked)
		{
			if (index == -1)
			{
				deleteIds.put(resId, resId);
			}
		} else
		{
			if (index != -1)
			{
				deleteIds.removeAt(index);
			}
		}
		String title = selectDeleteItem();
		setTitleDeleteState(title);
	}

	public abstract void setTitleDeleteState(String title);

	/**
	 * No selection gives the "please select" text. Otherwise the text is the "selected" string,
	 * the count and the "item" string, for example selected + 3 + item.
	 */
	public String selectDeleteItem()
	{
		String title;
		if (deleteIds.size() == 0)
		{
			title = mContext.getString(R.string.please_select_item);
		} else
		{
			title = new StringBuilder(String.valueOf(mContext.getString(R.string.selected))).append(deleteIds.size()).append(mContext.getString(R.string.item)).toString();
		}
		return title;
	}

	/**
	 * For each selected id still present in the current data, looks up its task by position and
	 * deletes it through the helper. Ids without a task are only deselected. The selection is then
	 * cleared and deleteSuccess is called.
	 */
	public void delete()
	{
		int resId;
		SyncTaskInfo syncTaskInfo;

		for (int i = 0; i < deleteIds.size(); i++)
		{
			resId = deleteIds.valueAt(i);
			int[] childrenAndGroupPositon = getChildrenAndGroupPositonByResId(resId);
			int groupPositon = childrenAndGroupPositon[0];
			int childrenPositon = childrenAndGroupPositon[1];
			boolean found = false;
			// This membership check matters because the position lookup returns {0, 0} for an
			// unknown id. Without it, the first child's task would be deleted instead.
			for (List<Integer> ids : idsLists)
			{
				found |= ids.contains(resId);
			}
			if (!found)
			{
				continue;
			}
			syncTaskInfo = getSyncTaskInfo(groupPositon, childrenPositon);
			if (syncTaskInfo != null)
			{
				if (syncTaskHelper != null)
				{
					syncTaskHelper.deleteTask(syncTaskInfo);
				}
			}
		}
		deleteIds.clear();
		deleteSuccess();
	}

	public abstract void deleteSuccess();

	public SparseIntArray getDeleteIds()
	{
		return deleteIds;
	}

	/**
	 * Only choice mode writes the orange "not loaded" label; otherwise the label is left as it
	 * was.
	 */
	public void setDownloadCounts(ViewHolder holder, DownRecordListResult.Resource course)
	{
		if (isChoice)
		{
			holder.tv_counts.setText(Html.fromHtml("<big><font color='"
					+ orangenColorId + "'>" + "未加载" + "</font></big>"));
		}
	}

	/**
	 * Progress -1 shows the white download button and hides the bar. Progress of 100 or more shows
	 * the read button. Anything in between hides the button and shows the bar with a label.
	 */
	private void setprogress(LinearLayout llyt_progress, TextView btn_download, ProgressBar pb_progress, TextView tv_progress, int progress,
			int state)
	{
		if (progress == -1)
		{
			btn_download.setTextColor(mContext.getResources().getColor(R.color.white));
			btn_download.setVisibility(View.VISIBLE);
			btn_download.setText(mContext.getString(R.string.download));
			btn_download.setBackgroundResource(R.drawable.book_download_bg);
			tv_progress.setVisibility(View.GONE);
			pb_progress.setProgress(0);
			pb_progress.setVisibility(View.GONE);
		} else
		{
			if (progress >= 100)
			{
				btn_download.setTextColor(mContext.getResources().getColor(R.color.title_bar_bg));
				btn_download.setVisibility(View.VISIBLE);
				btn_download.setText(mContext.getString(R.string.read));
				btn_download.setBackgroundResource(R.drawable.book_read_bg);
				tv_progress.setVisibility(View.GONE);
				pb_progress.setProgress(100);
				pb_progress.setVisibility(View.GONE);
			} else
			{
				// Any state other than START labels the bar with the "continue" text. onClick
				// compares against this exact text to choose between resuming and stopping the
				// task.
				if(state!=SyncTask.State.START.getValue())
				{
					tv_progress.setText("继续");
				}else
				{
					tv_progress.setText(new StringBuilder(String.valueOf(progress)).append("%").toString());
				}
				
				btn_download.setVisibility(View.GONE);
				tv_progress.setVisibility(View.VISIBLE);
				pb_progress.setProgress(progress);
				pb_progress.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Per-row view cache kept in the child view's tag and reused when the row is recycled.
	 */
	class ViewHolder
	{
		View llyt1;
		ImageView iv_icon;
		TextView tv_title, tv_content, tv_size, tv_author,
				tv_counts, tv_progress;
		LinearLayout llyt_progress;
		ProgressBar pb_progress;
		TextView btn_download;
		CheckBox checkBox;
	}

	class GroupHolder
	{
		ImageView iv_icon;
		TextView tv_title, tv_content;
		Button btn_download_all;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.iv_choice_item_icon:
			case R.id.llyt1:
				// Taps on the icon or body only matter in edit mode. performClick toggles the
				// checkbox, which runs onCheckedChanged.
				if(isEditState)
				{
					ViewHolder holder = (ViewHolder) v.getTag();
					holder.checkBox.performClick();
				}
				
				break;
			case R.id.btn_download_all:
				// 获取某个课程组
				int groupId = Integer.parseInt(v.getTag().toString());
				// 全部下载
				downloadAllTip(groupId);
				break;
			case R.id.llyt_choice_item_progress:
				// The tag is the resource id set in getChildView; it is mapped to positions to
				// find the task.
				int resId = Integer.parseInt(v.getTag().toString());
				
				int[] childrenAndGroupPositon = getChildrenAndGroupPositonByResId(resId);
				int groupPositon = childrenAndGroupPositon[0];
				int childrenPositon = childrenAndGroupPositon[1];

				SyncTaskInfo syncTaskInfo = getSyncTaskInfo(
						groupPositon, childrenPositon);
				int progress = syncTaskInfo == null ? -1 : syncTaskInfo.progress;
				if (progress < 0)// 下载
				{
					// Starting a download needs a logged-in user. Otherwise a toast is shown and
					// the login screen is opened.
					if (userService.getCurrentUser() == null)
					{
						Toast.makeText(mContext,mContext.getString(R.string.pleaseLogin),Toast.LENGTH_SHORT).show();
						OpenActivityHelper.login(mContext);
					} else
					{
						download(groupPositon,
								childrenPositon);
					}
				} else if (progress >= 100)// 阅读
				{
					startActivity(syncTaskInfo, groupPositon, childrenPositon);
				} else
				{
					// v is the progress layout, so this finds its own progress label. The
					// "continue" text means the task is not running, so it is started; otherwise
					// it is stopped.
					if ("继续".equals(((TextView) v
							.findViewById(R.id.tv_choice_item_progress))
							.getText().toString()))
					{
						syncTaskHelper.startTask(syncTaskInfo);
					} else
					{
						syncTaskHelper.stopTask(syncTaskInfo);
					}
				}
				break;
		}

	}

	public abstract void startActivity(SyncTaskInfo syncTaskInfo,
			int groupPositon, int childrenPositon);

	/**
	 * 点击全部下载
	 */
	public abstract void downloadAllTip(int groupId);

	/**
	 * 点击课程点击下载
	 */
	public abstract void download(int groupId, int childrenId);

	// 同步任务
	private SyncTaskHelper syncTaskHelper;
	/**
	 * Tasks keyed by resource id, supplied through setSyncTaskInfos. While it is null, every row
	 * reads as not downloaded.
	 */
	private SparseArray<SyncTaskInfo> syncTaskInfos;
	private AbstractUserService userService;

	/**
	 * Maps positions to a resource id through idsLists, then looks that id up among the tasks.
	 * Returns null when no map is set or no task exists.
	 */
	public SyncTaskInfo getSyncTaskInfo(int groupPositon, int childrenPositon)
	{
		resId = getId(groupPositon, childrenPositon);
		return syncTaskInfos == null ? null : syncTaskInfos.get(resId);
	}

	public void setSyncTaskInfos(SparseArray<SyncTaskInfo> syncTaskInfos)
	{
		this.syncTaskInfos = syncTaskInfos;
	}

}
