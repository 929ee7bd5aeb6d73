/*
 * Binds a two-level list of download records, with categories as groups and resources as children,
 * and drives each resource's download, pause, resume, read and delete actions from its row. Rows
 * look up download state in a SparseArray of SyncTaskInfo keyed by resource id. They use idsLists,
 * a per-group copy of child ids built by getItemIds, to go from list positions to ids and back.
 * Clicks on a row's progress area and ticks on its delete checkbox both carry the resource id in
 * the view's tag. Downloading, opening a finished item and reacting to a non-empty selection are
 * left to a subclass through download, startActivity and isCanDelet.
 */
package com.valteza.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

/**
 * The adapter is also the click and checked-change listener for every row, so one instance handles
 * all rows and tells them apart only by the tag.
 */
public abstract class BookHistoryAdapter extends BaseExpandableListAdapter implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Placeholders show while loading or when the URL is empty, and a different drawable shows on
     * failure; images are cached in memory and on disk and stretched to the view size.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.book).showImageForEmptyUri(R.drawable.book)
            .showImageOnFail(R.drawable.courseware).cacheInMemory(true).cacheOnDisc(true).considerExifParams(false)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

    private DownRecordListResult recordListResult;
    /**
     * Holds the resource ids ticked for deletion as values. Keys come from the position counter,
     * not from list positions, so lookups scan the values through indexOfDeleteId.
     */
    @SuppressLint("UseSparseArrays")
    private SparseArray<Integer> deleteIds = new SparseArray<Integer>();
    /**
     * Next key for deleteIds; it only grows until delete() resets it, so keys stay unique even
     * after entries are removed.
     */
    private int position = 0;
    /**
     * When true, child rows show the delete checkbox; changing it does not redraw rows by itself.
     */
    private boolean isEditState;

    private Context mContext;
    private LayoutInflater inflater;
    private AbstractUserService userService;
    private SparseArray<SyncTaskInfo> syncTaskInfos;
    private SyncTaskHelper syncTaskHelper;
    /**
     * Picks the counts label: when true, unfinished items read 未加载 and finished ones 已加载; when
     * false, finished rows get an empty label and unfinished rows are left as they were.
     */
    private boolean isChoice;

    public BookHistoryAdapter(Context mContext, boolean isChoice) {
        this.isChoice = isChoice;
        this.userService = AbstractUserService.newInstance(mContext);
        // The sync helper is fetched from the context by a custom service name; delete() checks it
        // for null before use.
        this.syncTaskHelper = (SyncTaskHelper) mContext.getSystemService("synctask_service");
        this.mContext = mContext;
        this.inflater = LayoutInflater.from(mContext);
    }

    public DownRecordListResult getRecordListResult() {
        return recordListResult;
    }

    /**
     * Replacing the data does not rebuild idsLists; getItemIds must run again so that position and
     * id lookups follow the new lists.
     */
    public void setRecordListResult(DownRecordListResult recordListResult) {
        this.recordListResult = recordListResult;
    }

    public boolean isEditState() {
        return isEditState;
    }

    /**
     * Rows pick up the new state only when they are bound again.
     */
    public void setEditState(boolean isEditState) {
        this.isEditState = isEditState;
    }

    @Override
    public int getGroupCount() {
        // A missing result or missing data gives zero groups rather than an error.
        return recordListResult == null || recordListResult.data == null ? 0 : recordListResult.data.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Only the outer list and this group's own list are checked for null; groupPosition must
        // be in range.
        return recordListResult == null || recordListResult.data == null || recordListResult.data.get(groupPosition).list == null ? 0
                : recordListResult.data.get(groupPosition).list.size();
    }

    @Override
    public DownRecordListResult.Category getGroup(int groupPosition) {
        return recordListResult.data.get(groupPosition);
    }

    @Override
    public DownRecordListResult.Resource getChild(int groupPosition, int childPosition) {
        return recordListResult.data.get(groupPosition).list.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids come from the record itself; hasStableIds returns false, so the list view does not
        // rely on them across data changes.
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
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        groupHolder holder;
        if (convertView == null) {
            holder = new groupHolder();
            convertView = inflater.inflate(R.layout.book_history_group_item, null);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_book_history_group_title);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_book_history_group_content);
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_book_history_group_category);
            convertView.setTag(holder);
        } else {
            holder = (groupHolder) convertView.getTag();
        }
        DownRecordListResult.Category group = getGroup(groupPosition);
        holder.tv_title.setText(group.name);
        // A null group.list counts as 0 here, as getChildrenCount treats a null list as 0
        // children.
        holder.tv_content.setText((group.list == null ? 0 : group.list.size()) + "本");

        // The arrow icon is set on every bind because group views are recycled.
        if (isExpanded) {
            holder.iv_icon.setImageResource(R.drawable.book_history_group_item_up);
        } else {
            holder.iv_icon.setImageResource(R.drawable.book_history_group_item_down);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        DownRecordListResult.Resource child = getChild(groupPosition, childPosition);
        ViewHolder holder;
        // New rows are inflated and their views are cached in a ViewHolder tag, while recycled
        // rows reuse that holder, so every visible field below must be reset on each bind.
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
            holder.cb_delete = (CheckBox) convertView.findViewById(R.id.ckb_book_delete);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        imageLoader.displayImage(child.imgUrl, holder.iv_icon, options);
        holder.tv_title.setText(child.fileName);

        // Null when no task map is set or the resource has no task; the row then shows the
        // download button through progress -1.
        SyncTaskInfo syncTaskInfo = getSyncTaskInfo(groupPosition, childPosition);
        if (syncTaskInfo != null) {
            // 设置进度条，progress，state
            setprogress(holder.llyt_progress, holder.btn_download, holder.pb_progress, holder.tv_progress, syncTaskInfo.progress, syncTaskInfo.state);
            // A finished task replaces the counts label, while an unfinished one falls back to
            // setDownloadCounts.
            if (syncTaskInfo.progress >= 100) {
                holder.tv_counts.setText(Html.fromHtml("<big><font color='#D4670D'>" + (isChoice ? "已加载" : "")));
            } else {
                setDownloadCounts(holder, child);
            }
        } else {
            setprogress(holder.llyt_progress, holder.btn_download, holder.pb_progress, holder.tv_progress, -1, -1);
            setDownloadCounts(holder, child);
        }

        if (isEditState) {
            holder.cb_delete.setVisibility(View.VISIBLE);
            // The listener is removed before setChecked so that restoring a recycled row's state
            // does not run onCheckedChanged and add or remove ids.
            holder.cb_delete.setOnCheckedChangeListener(null);
            // The checked state comes from deleteIds rather than from the recycled view, so a
            // reused row shows this resource's own selection.
            holder.cb_delete.setChecked(indexOfDeleteId(child.id) >= 0);
            holder.cb_delete.setOnCheckedChangeListener(this);
            holder.cb_delete.setTag(child.id);
        } else {
            holder.cb_delete.setVisibility(View.GONE);
        }

        // The resource id travels in the tag; onClick parses it back and maps it to positions.
        holder.llyt_progress.setTag(child.id);
        holder.llyt_progress.setOnClickListener(this);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Builds idsLists from the current data in one pass, then flattens it in group-then-child
     * order in a second pass. For example, groups with ids [4,5] and [8] give [4,5,8]. Ids are
     * narrowed from long to int.
     */
    @SuppressLint("UseSparseArrays")
    public int[] getItemIds() {
        int size = 0;
        idsLists = new ArrayList<>();
        for (int i = 0; i < getGroupCount(); i++) {
            List<Integer> idList = new ArrayList<>();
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
                idsArray[index++] = idsLists.get(i).get(j);
            }
        }
        return idsArray;
    }

    private List<List<Integer>> idsLists;

    /**
     * Maps positions to a resource id, building idsLists first only if it has never been built.
     */
    public int getId(int groupId, int childId) {
        if (idsLists == null) {
            getItemIds();
        }
        return idsLists.get(groupId).get(childId);
    }

    /**
     * Searches idsLists, which must already be built, for resId. The last match wins, and an id
     * that is not found gives {0, 0}, the first child of the first group.
     */
    private int[] getChildrenAndGroupPositonByResId(int resId) {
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

    /**
     * Writes the label only when isChoice is set; otherwise the row keeps whatever text it had.
     */
    public void setDownloadCounts(ViewHolder holder, DownRecordListResult.Resource child) {
        if (isChoice) {
            holder.tv_counts.setText(Html.fromHtml("<big><font color='#109D59'>未加载</font></big>"));
        }
    }

    /**
     * Chooses one of three looks: exactly -1 shows the download button, 100 or more shows the read
     * button, and anything else shows the bar with a percentage, or 继续 when the task is stopped.
     * For example, progress 40 on a running task sets the bar to 40 and the text to 40%.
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
            if (state == SyncTask.State.STOP.getValue()) {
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
    @SuppressLint("NewApi")
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // The tag is the resource id set in getChildView and is cast to Integer, so it must have
        // been stored as an int.
        int resId = (Integer) buttonView.getTag();
        int deletePosition = indexOfDeleteId(resId);
        // Ticking an id that is already selected adds nothing, so each id appears at most once.
        // For example, ticking ids 7 and 9 stores keys 0 and 1; unticking 7 removes index 0;
        // ticking 12 then stores key 2.
        if (isChecked) {
            if (deletePosition < 0) {
                deleteIds.put(position, resId);
                position++;
            }
        } else {
            if (deletePosition > -1) {
                deleteIds.removeAt(deletePosition);
            }
        }

        // The subclass is told after every change whether anything is selected.
        if (deleteIds.size() > 0) {
            isCanDelet(true);
        } else {
            isCanDelet(false);
        }
    }

    /**
     * Receives true while at least one item is ticked and false once none are.
     */
    public abstract void isCanDelet(boolean canDelete);

    /**
     * Returns the index into deleteIds rather than its key, which is what removeAt expects.
     */
    private int indexOfDeleteId(int resId) {
        for (int i = 0; i < deleteIds.size(); i++) {
            if (deleteIds.valueAt(i) == resId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Deletes the sync task of every selected resource that has one, then empties the selection
     * and resets the key counter; the category lists themselves are not changed here.
     */
    public void delete() {
        for (int i = 0; i < deleteIds.size(); i++) {
            int resId = deleteIds.valueAt(i);

            int[] childrenAndGroupPositon = getChildrenAndGroupPositonByResId(resId);
            // 拿到child和group位置
            int groupPositon = childrenAndGroupPositon[0];
            int childrenPositon = childrenAndGroupPositon[1];
            SyncTaskInfo syncTaskInfo = getSyncTaskInfo(groupPositon, childrenPositon);
            if (syncTaskInfo != null && syncTaskHelper != null) {
                syncTaskHelper.deleteTask(syncTaskInfo);
            }
        }
        position = 0;
        deleteIds.clear();
    }

    @Override
    public void onClick(View v) {
        // parseInt on the tag's text accepts the id however it was boxed.
        int resId = Integer.parseInt(v.getTag().toString());
        int[] childrenAndGroupPositon = getChildrenAndGroupPositonByResId(resId);
        // 拿到child和group位置
        int groupPositon = childrenAndGroupPositon[0];
        int childrenPositon = childrenAndGroupPositon[1];

        // 同步信息
        SyncTaskInfo syncTaskInfo = getSyncTaskInfo(groupPositon, childrenPositon);
        // A missing task counts as progress -1, the not-yet-downloaded case.
        int progress = syncTaskInfo == null ? -1 : syncTaskInfo.progress;

        switch (v.getId()) {

            case R.id.llyt_choice_item_progress:
                // Any negative progress leads to a download attempt, and a user who is not logged
                // in is sent to the login screen instead.
                if (progress < 0) {
                    //未登录不能下载
                    if (userService.getCurrentUser() == null) {
                        Toast.makeText(mContext, mContext.getString(R.string.pleaseLogin), Toast.LENGTH_SHORT).show();
                        OpenActivityHelper.login(mContext);
                    } else {
                        download(groupPositon, childrenPositon);
                    }
                } else if (progress >= 100) {
                    //阅读
                    startActivity(syncTaskInfo, groupPositon, childrenPositon);
                } else {
                    // The pause state is read from the label that setprogress wrote: 继续 means the
                    // task is stopped and is restarted, while any other text means it is running
                    // and is stopped.
                    TextView tv_progress = (TextView) v.findViewById(R.id.tv_choice_item_progress);
                    String text = tv_progress.getText().toString();
                    if ("继续".equals(text)) {
                        syncTaskHelper.startTask(syncTaskInfo);
                    } else {
                        syncTaskHelper.stopTask(syncTaskInfo);
                    }
                }
                break;
        }
    }

    /**
     * Called only for a logged-in user whose resource has no task yet.
     */
    public abstract void download(int groupPositon, int childrenPositon);

    /**
     * Called when the item's task reports progress of 100 or more.
     */
    public abstract void startActivity(SyncTaskInfo syncTaskInfo, int groupPositon, int childrenPositon);

    /**
     * Caches the group row's views in the row's tag.
     */
    class groupHolder {
        ImageView iv_icon;
        TextView tv_title;
        TextView tv_content;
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
        LinearLayout llyt_progress;
        ProgressBar pb_progress;
        CheckBox cb_delete;
    }

    /**
     * syncTaskInfos is keyed by resource id, so the positions are first turned into an id through
     * getId.
     */
    public SyncTaskInfo getSyncTaskInfo(int groupId, int childId) {
        return syncTaskInfos == null ? null : syncTaskInfos.get(getId(groupId, childId));
    }

    public void setSyncTaskInfos(SparseArray<SyncTaskInfo> syncTaskInfos) {
        this.syncTaskInfos = syncTaskInfos;
    }
}
