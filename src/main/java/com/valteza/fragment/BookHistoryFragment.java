/*
 * Shows the user's downloaded-book records as groups in a pull-to-refresh expandable list, where
 * books can be opened or downloaded singly, a whole group can be downloaded at once, and selected
 * books can be deleted in an edit mode. Records load asynchronously: refresh fetches page 1, more
 * appends the next page, and both end in updateView, guarded by createView. Edit mode is stored in
 * the title-bar label's text: each tap flips the list's choice mode and shows or hides a bottom
 * panel, inflated lazily, whose delete button is enabled only while the adapter has selected ids.
 * Deleting and bulk downloading each wait for a DialogActivity confirmation, and onActivityResult
 * dispatches on its request code. A host attaches and removes the title-bar menu through the
 * MenuCallBack methods.
 */
package com.valteza.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.valteza.ValtezaConfig;
import com.valteza.activity.ContainerActivity;
import com.valteza.activity.DialogActivity;
import com.valteza.adapter.BookHistoryAdapter2;
import com.valteza.api.bean.resource.DownRecordListResult;
import com.valteza.callback.CourseCallBack;
import com.valteza.callback.MenuCallBack;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.sync.SyncTaskInfo;
import com.valteza.comm.test.activity.i.SyncTaskHelper;
import com.valteza.comm.test.activity.i.TitleBar;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.service.ResourceService;
import com.valteza.service.impl.AbstractResourceService;
import com.valteza.tools.OpenActivityHelper;
import com.valteza.worklearn.R;

import java.util.List;
import java.util.concurrent.Callable;

public class BookHistoryFragment extends ProgressFragment implements ExpandableListView.OnChildClickListener,MenuCallBack,View.OnClickListener,PullToRefreshBase.OnRefreshListener2<ExpandableListView> {

	private ExpandableListView eplv_history;
	
	private int page=1;
	private BookHistoryAdapter2 myAdapter;
	private DownRecordListResult recordListResult;
	private CourseCallBack.IsCanDelete isCanDelete;
	private TitleBar titleBar;
	private SyncTaskHelper syncTaskHelper;
	private DataSetObserver downloadObserver;
	private ResourceService resourceService;
	private View rightMenu;
	private View panelView;
	private View contentView;
	private PullToRefreshExpandableListView pullToRefreshExpandableListView;
	private boolean createView=false;
	/**
	 * Request code for the download-all confirmation; the delete confirmation uses the literal
	 * 1001.
	 */
	private final int DOWNLOAD_REQUEST_CODE=1111;
	/**
	 * Group chosen in downloadAllTip and read by downloadAll once the dialog returns; -1 until a
	 * tip has been shown.
	 */
	private int groupPosition=-1;
	
	
	/**
	 * A parent fragment implementing IsCanDelete is preferred; the activity is used only if no
	 * parent provides it.
	 */
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Fragment fragment=getParentFragment();
		if (fragment!=null&&fragment instanceof CourseCallBack.IsCanDelete) {
			isCanDelete=(CourseCallBack.IsCanDelete) fragment;
		}
		if (isCanDelete==null&&activity instanceof CourseCallBack.IsCanDelete) {
			isCanDelete=(CourseCallBack.IsCanDelete) activity;
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		syncTaskHelper = (SyncTaskHelper) getActivity().getSystemService("synctask_service");
		resourceService=AbstractResourceService.newInstance(getActivity());
		myAdapter=new BookHistoryAdapter2(getActivity(), true) {
			@Override
			public void startActivity(SyncTaskInfo syncTaskInfo, int groupPosition,
					int childPosition) {
				// Opens the reader on the path the service derives from the child's sync task.
				OpenActivityHelper.readBook(getActivity(), getChild(groupPosition, childPosition).fileName, resourceService.getResParamBean(syncTaskInfo).getDestPath());
			}
			@Override
			public void download(int groupPosition, int childPosition) {
				// Uses the same download-path template and type 2 as single downloads elsewhere in
				// this fragment.
				resourceService.download(getId(groupPosition, childPosition), 2,
						ValtezaConfig.getInstance().getBookDownloadPath() + "{resName}."
								+ getString(R.string.BookSuffix),
						getChild(groupPosition, childPosition).fileName);
			}
			@Override
			@SuppressLint("NewApi")
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				super.onCheckedChanged(buttonView, isChecked);
				// Relies on panelView, which exists once edit mode has been entered; the delete
				// button is enabled only while at least one id is selected.
				if (myAdapter.getDeleteIds().size()>0) {
					panelView.findViewById(R.id.tv_book_delete).setEnabled(true);
				}else {
					panelView.findViewById(R.id.tv_book_delete).setEnabled(false);
				}
			}
			@Override
			public void deleteSuccess() {
				panelView.setVisibility(View.GONE);
				((TextView)rightMenu.findViewById(R.id.tv_book_history_edit)).setText(getResources().getString(R.string.edit));
				eplv_history.setChoiceMode(ListView.CHOICE_MODE_NONE);
				myAdapter.notifyDataSetChanged();
			}
			@Override
			public void setTitleDeleteState(String title) {
				// titleBar is assigned only in createMenu, so it may still be null here.
				if (titleBar != null) {
					titleBar.setTitle(title);
				}
			}
			@Override
			public void downloadAllTip(int position) {
				// Remembered so downloadAll knows which group to process after the dialog result
				// arrives.
				groupPosition=position;
				DialogActivity.dialogStringBean dialog=new DialogActivity.dialogStringBean();
				dialog.title=getString(R.string.alert);
				dialog.content=getString(R.string.you_ensure_download)+getString(R.string.all_book);
				// The cancel text goes in the positive slot and the confirm text in the negative
				// slot.
				dialog.positive=getString(R.string.cance);
				dialog.negative=getString(R.string.ensure);
				Intent intent=new Intent(getActivity(), DialogActivity.class);
				Bundle mBundle=new Bundle();
				mBundle.putSerializable("dialogStringBean", dialog);
				intent.putExtra("showDialogIcon", false);
				intent.putExtras(mBundle);
				startActivityForResult(intent, DOWNLOAD_REQUEST_CODE);
			}
		};
		// Re-reads sync state for all current item ids on every download change and redraws only
		// while the fragment is added.
		downloadObserver = new DataSetObserver() {
			@Override
			public void onChanged() {
				myAdapter.setSyncTaskInfos(resourceService.getSyncTaskInfo(myAdapter.getItemIds()));
				if (isAdded()) {
					myAdapter.notifyDataSetChanged();
				}
			}
		};
		syncTaskHelper.registerDownloadObserver(downloadObserver);
		// Loading begins before the view exists.
		refresh();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fragment_book_history, container, false);
		pullToRefreshExpandableListView = (PullToRefreshExpandableListView) contentView.findViewById(R.id.eplv_book_history);
		// Starts with pull-down only; updateView switches to BOTH when more pages remain.
		pullToRefreshExpandableListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullToRefreshExpandableListView.setOnRefreshListener(this);
		eplv_history = pullToRefreshExpandableListView.getRefreshableView();
		eplv_history.setAdapter(myAdapter);
		eplv_history.setOnChildClickListener(this);
		eplv_history.setChoiceMode(ListView.CHOICE_MODE_NONE);
		// Inflated here but added to the title bar only when a host calls createMenu.
		rightMenu = inflater.inflate(R.layout.book_history_right_menu, null);
		rightMenu.findViewById(R.id.tv_book_history_edit)
				.setOnClickListener(this);
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(contentView);
		// No updateView call here, so data loaded before this point is shown when the next
		// updateView runs.
		createView = true;
	}
	private boolean hasData() {
		return recordListResult != null;
	}

	private boolean hasMore() {
		// pagerCount is summed across merged pages in more(); loading stops once it is no longer
		// below dataCount.
		return recordListResult != null && recordListResult.dataCount > recordListResult.pagerCount;
	}

	public void refresh() {
		super.refresh();
		if (createView && !this.hasData()) {
			this.setContentEmpty(true);
			this.setContentShown(false);
		}
		AsyncHelper.getInstance().async(new Callable<DownRecordListResult>() {
			@Override
			public DownRecordListResult call() throws Exception {
				// Always asks for page 1 with type 2; the paging state is reset in the callback.
				return resourceService.getDownRecord(2, 1, -1);
			}
		}, new AsyncHelper.UIRunnable<DownRecordListResult>() {
			@Override
			public void run(DownRecordListResult t) {
				// A failure after data exists keeps the old records; with no data yet, even a null
				// result is stored so updateView shows the error state.
				if ((t != null && t.resultCode == 0) || !hasData()) {
					page=1;
					recordListResult=t;
				}
				updateView();
			}
			@Override
			public void onPreExecute() {
				
			}
		});
	}

	private void more() {
		AsyncHelper.getInstance().async(new Callable<DownRecordListResult>() {
			@Override
			public DownRecordListResult call() throws Exception {
				// Requests the page after the last merged one; page advances only on success.
				return resourceService.getDownRecord(2, page + 1, -1);
			}
		}, new AsyncHelper.UIRunnable<DownRecordListResult>() {
			@Override
			public void run(DownRecordListResult t) {
				if (t != null && t.resultCode == 0) {
					page++;
					// Appends the new page's groups after the existing ones.
					recordListResult.data.addAll(t.data);
					recordListResult.pagerCount += t.pagerCount;
					recordListResult.dataCount = t.dataCount;
				}
				updateView();
			}
			@Override
			public void onPreExecute() {
				
			}
		});
	}

	private void updateView() {
		if (createView) {
			if (hasData()) {
				// An empty record list replaces the content with a no-downloads message layout
				// instead of the list.
				if (recordListResult.data != null&&recordListResult.data.size()>0) {
					pullToRefreshExpandableListView.onRefreshComplete();
					if (hasMore()) {
						pullToRefreshExpandableListView.setMode(PullToRefreshBase.Mode.BOTH);
					} else {
						pullToRefreshExpandableListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
					myAdapter.setRecordListResult(recordListResult);
					myAdapter.setBook(true);
					myAdapter.setSyncTaskInfos(resourceService.getSyncTaskInfo(myAdapter.getItemIds()));
					myAdapter.notifyDataSetChanged();
				}else {
					View view=LayoutInflater.from(getActivity()).inflate(R.layout.layout_category_null, null);
					((TextView)view.findViewById(R.id.tv_null_content)).setText(R.string.you_have_no_download_any_book);
					setContentView(view);
				}	
				// Both loaded branches, list or empty message, count as content shown.
				this.setContentEmpty(false);
				this.setContentShown(true);
			} else {
				this.setContentEmpty(true);
				this.setNetworkError(true);
			}
		}		
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The menu is not removed here; destroyMenu handles that when the host calls it.
		createView=false;
	}

	@Override
	public void onDestroy() {
		syncTaskHelper.unregisterDownloadObserver(downloadObserver);
		super.onDestroy();
	}
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Outside edit mode a child click opens its detail screen; in edit mode it only updates
		// the delete button's enabled state. Returning true consumes the click either way.
		if (eplv_history.getChoiceMode() == ListView.CHOICE_MODE_NONE) {
			Intent intent = new Intent(getActivity(), ContainerActivity.class);
			intent.putExtra("className", BookDetailFragment.class.getName());
			intent.putExtra("showHomeBtn", true);
			intent.putExtra("title", getString(R.string.book_detail));
			Bundle mBundle = new Bundle();
			// The adapter's child id is the book id passed as coursewareId.
			mBundle.putInt("coursewareId", (int)myAdapter.getChildId(groupPosition, childPosition));
			intent.putExtra("bundleExtra1", mBundle);
			startActivity(intent);

		} else {
			if (myAdapter.getDeleteIds().size()>0) {
				panelView.findViewById(R.id.tv_book_delete).setEnabled(true);
			}else {
				panelView.findViewById(R.id.tv_book_delete).setEnabled(false);
			}
		}
		return true;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_book_delete:
			DialogActivity.dialogStringBean dialog=new DialogActivity.dialogStringBean();
			dialog.title=getString(R.string.delete_book);
			dialog.content=getString(R.string.you_want_delete_book_really);
			dialog.positive=getString(R.string.cance);
			dialog.negative=getString(R.string.delete);
			Intent intent=new Intent(getActivity(), DialogActivity.class);
			Bundle mBundle=new Bundle();
			mBundle.putSerializable("dialogStringBean", dialog);
			intent.putExtras(mBundle);
			// Result arrives in onActivityResult under request code 1001.
			startActivityForResult(intent, 1001);
			break;
		case R.id.tv_book_history_edit:
			String text=((TextView)v).getText().toString();
			// The label text is the edit-mode state: the edit string means not editing.
			if (text.equals(getString(R.string.edit))) {
				((TextView)v).setText(R.string.cance);
				// A ViewStub can be inflated only once, so later entries just make the panel
				// visible again; the delete listener is set once at inflation.
				if (panelView==null) {
					 ViewStub vStub = (ViewStub) contentView.findViewById(R.id.vs_bottom);
					 panelView = vStub.inflate();
					 panelView.findViewById(R.id.tv_book_delete).setOnClickListener(this);
				}else {
					panelView.setVisibility(View.VISIBLE);
				}
				// No items are selected on entry, so delete starts disabled.
				panelView.findViewById(R.id.tv_book_delete).setEnabled(false);
				eplv_history.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				myAdapter.notifyDataSetChanged();
			}else {
				((TextView)v).setText(R.string.edit);
				if (panelView!=null) {
					panelView.setVisibility(View.GONE);
				}
				// Clears selections before leaving multiple-choice mode so the next edit session
				// starts empty.
				eplv_history.clearChoices();
				eplv_history.setChoiceMode(ListView.CHOICE_MODE_NONE);
				myAdapter.notifyDataSetChanged();
			}
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 2001 with returnButton 2 acts; any other button or result leaves data
		// untouched.
		if (1001==requestCode&&2001==resultCode) {
			int returnButton=data.getIntExtra("returnButton", -1);
			switch (returnButton) {
			case 2://确认删除
				myAdapter.delete();
				break;
			}		
		}
		if (DOWNLOAD_REQUEST_CODE==requestCode&&2001==resultCode) {
			int returnButton=data.getIntExtra("returnButton", -1);
			switch (returnButton) {
			case 2://确认下载
				downloadAll();
				break;
			}		
		}
	}
	
	/**
	 * For each resource in the chosen group, stops and deletes any existing sync task, then starts
	 * a new download with the same path template as single downloads.
	 */
	private void downloadAll(){
		if (recordListResult!=null) {
			// groupPosition must have been set by downloadAllTip before this runs.
			List<DownRecordListResult.Resource> list=recordListResult.data.get(groupPosition).list;
			for (DownRecordListResult.Resource resource : list) {
				// The service returns a map keyed by resource id, so the lookup uses the same id.
				SyncTaskInfo syncTaskInfo = resourceService.getSyncTaskInfo(resource.id).get(resource.id);
				if (syncTaskInfo!=null) {
					syncTaskHelper.stopTask(syncTaskInfo);
					syncTaskHelper.deleteTask(syncTaskInfo);
				}
				resourceService.download(resource.id, 2,
						ValtezaConfig.getInstance().getBookDownloadPath()+"{resName}."+getString(R.string.BookSuffix),resource.fileName);
			}
		}
	}
	
	@Override
	public void createMenu(TitleBar titleBar) {
		// Kept so the adapter can set the title during deletion.
		this.titleBar=titleBar;
		titleBar.addRightMenu(rightMenu);
	}
	@Override
	public void destroyMenu(TitleBar titleBar) {
		titleBar.removeRightMenu(rightMenu);
	}
	
	
	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<ExpandableListView> refreshView) {
		refresh();
		
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
		// Pull-up is only offered by updateView when hasMore is true.
		more();
		
	}

}
