/*
 * Shows the user's courseware download records as a pull-to-refresh expandable list of groups,
 * each holding resources as children, and lets the user play, download, or multi-select and delete
 * entries. Loading starts in onCreate through AsyncHelper. Its UI callbacks store the reply in
 * recordListResult and call updateView. The createView flag, set in onActivityCreated and cleared
 * in onDestroyView, stops updateView from touching views that do not exist yet. A DataSetObserver
 * registered with the sync task helper feeds fresh download states into the adapter, and the
 * delete and download-all confirmations return from DialogActivity in onActivityResult.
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
import com.valteza.adapter.CoursewareHistoryAdapter;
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

/**
 * The fragment itself handles child clicks, the edit and delete button clicks, the title-bar menu
 * hooks and both pull directions, so every listener wired in onCreateView and onClick points back
 * here.
 */
public class CourseHistoryFragment extends ProgressFragment implements ExpandableListView.OnChildClickListener, MenuCallBack, View.OnClickListener,PullToRefreshBase.OnRefreshListener2<ExpandableListView>{
	
	private ResourceService resourceService;
	private View contentView;
	private View rightMenu;
	private View panelView;
	/**
	 * Index of the last page merged into recordListResult. refresh resets it to 1, and more
	 * requests page+1 but increments it only after a successful reply, so a failed pull-up retries
	 * the same page.
	 */
	private int page = 1;
	
	/**
	 * Null until the first load answers. After that one object holds every loaded page, because
	 * more appends its replies into this result instead of replacing it.
	 */
	private DownRecordListResult recordListResult;
	private boolean createView = false;
	private PullToRefreshExpandableListView pullToRefreshExpandableListView;
	private CoursewareHistoryAdapter myAdapter;
	private SyncTaskHelper syncTaskHelper;
	private DataSetObserver downloadObserver;
	private ExpandableListView eplv_history;
	/**
	 * Filled in onAttach, with the parent fragment taking precedence over the activity.
	 */
	private CourseCallBack.IsCanDelete isCanDelete;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// The activity is consulted only when the parent fragment is absent or does not implement
		// the interface, because of the null check on the next test.
		Fragment fragment = getParentFragment();
		if(fragment != null && fragment instanceof CourseCallBack.IsCanDelete){
			isCanDelete = (CourseCallBack.IsCanDelete) fragment;
		}
		
		if(isCanDelete == null && activity instanceof CourseCallBack.IsCanDelete){
			isCanDelete = (CourseCallBack.IsCanDelete) activity;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The sync task helper is looked up as a custom system service under a string key. It must
		// exist before the observer is registered below.
		syncTaskHelper = (SyncTaskHelper) getActivity().getSystemService("synctask_service");
		resourceService = AbstractResourceService.newInstance_2(getActivity());
		// The adapter is built before any view exists so that onCreateView can attach it. Its
		// overrides route playback, download, selection and delete results back into this
		// fragment's views and services.
		myAdapter = new CoursewareHistoryAdapter(getActivity(),true){
			
			@Override
			public void startActivity(SyncTaskInfo syncTaskInfo, int groupPosition, int childPosition) {
				// Playback takes the destination path from the resource service's parameters for
				// this sync task, plus the child's fileName and id.
				OpenActivityHelper.playVideo(CourseHistoryFragment.this.getActivity(),getChild(groupPosition, childPosition).fileName,resourceService.getResParamBean(syncTaskInfo).getDestPath(),getChild(groupPosition, childPosition).id);
			}
			
			@Override
			public void download(int groupPosition, int childPosition) {
				// The target path is passed as a template: the configured courseware directory,
				// the literal "{resName}" token, a dot and the video suffix string. downloadAll
				// builds the same template.
				resourceService.download(getId(groupPosition, childPosition), 1, ValtezaConfig.getInstance_2().getCoursewareDownloadPath()+"{resName}."+CourseHistoryFragment.this.getString(R.string.VideoSuffix),getChild(groupPosition, childPosition).fileName);
			}
			
			@SuppressLint("NewApi") @Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				super.onCheckedChanged(buttonView,isChecked);
				// The delete button is enabled only while at least one id is marked; onChildClick
				// applies the same rule. panelView is set only when edit mode is first opened in
				// onClick, so this expects check changes to happen in edit mode.
				if(myAdapter.getDeleteIds().size() > 0){
					panelView.findViewById(R.id.tv_book_delete).setEnabled(true);
				}else{
					panelView.findViewById(R.id.tv_book_delete).setEnabled(false);
				}
			}

			@Override
			public void deleteSuccess() {
				// Leaves edit mode after a delete: hides the bottom panel, restores the edit label
				// and turns off list selection before redrawing.
				panelView.setVisibility(View.GONE);
				((TextView) rightMenu.findViewById(R.id.tv_book_history_edit)).setText(CourseHistoryFragment.this.getResources().getString(R.string.edit));
				eplv_history.setChoiceMode(ListView.CHOICE_MODE_NONE);
				myAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void setTitleDeleteState(String title) {
				if(CourseHistoryFragment.this.titleBar != null)
					CourseHistoryFragment.this.titleBar.setTitle(title);
			}
			
			@Override
			public void downloadAllTip(int position) {
				// The chosen group is kept on the fragment because the dialog result carries no
				// position; downloadAll reads it after confirmation.
				CourseHistoryFragment.this.groupPosition = position;
				DialogActivity.dialogStringBean dialog = new DialogActivity.dialogStringBean();
				dialog.title = CourseHistoryFragment.this.getString(R.string.alert);
				dialog.content = CourseHistoryFragment.this.getString(R.string.you_ensure_download) + CourseHistoryFragment.this.getString(R.string.all_courseware);
				// The positive slot carries the cancel text and the negative slot the confirm
				// text. onActivityResult treats returnButton 2 as the confirmation.
				dialog.positive = CourseHistoryFragment.this.getString(R.string.cance);
				dialog.negative = CourseHistoryFragment.this.getString(R.string.ensure);
				Intent intent = new Intent(CourseHistoryFragment.this.getActivity(), DialogActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("dialogStringBean", dialog);
				intent.putExtra("showDialogIcon", false);
				intent.putExtras(mBundle);
				CourseHistoryFragment.this.startActivityForResult(intent, DOWNLOAD_REQUEST_CODE);
			}
		};
		
		downloadObserver = new DataSetObserver() {
			@Override
			public void onChanged() {
				// Every download change re-queries sync states for the adapter's current item ids.
				// The adapter is updated even when detached, but redrawn only while the fragment
				// is added.
				myAdapter.setSyncTaskInfos(resourceService.getSyncTaskInfo(myAdapter.getItemIds()));
				if(isAdded()){
					myAdapter.notifyDataSetChanged();
				}
			}
		};
		// Paired with the unregister call in onDestroy, so the observer lives for the whole
		// fragment lifetime, across view re-creation.
		syncTaskHelper.registerDownloadObserver(downloadObserver);
		
		// Loading starts in onCreate, before any view exists. updateView skips drawing until
		// createView is set, and onActivityCreated draws a result that came first.
		refresh();
	}
	
	private TitleBar titleBar;

	/**
	 * Request code for the download-all dialog; the delete dialog uses 1001.
	 */
	private final int DOWNLOAD_REQUEST_CODE =1111;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The content layout is inflated here but installed later by setContentView in
		// onActivityCreated. The view returned is the one ProgressFragment builds.
		contentView = inflater.inflate(R.layout.fragment_book_history, container, false);
		pullToRefreshExpandableListView = (PullToRefreshExpandableListView) contentView.findViewById(R.id.eplv_book_history);
		// Starts with pull-down only; updateView switches to both directions when hasMore reports
		// unloaded records.
		pullToRefreshExpandableListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullToRefreshExpandableListView.setOnRefreshListener(this);
		eplv_history = pullToRefreshExpandableListView.getRefreshableView();
		eplv_history.setAdapter(myAdapter);
		eplv_history.setOnChildClickListener(this);
		eplv_history.setChoiceMode(ListView.CHOICE_MODE_NONE);
		// Inflated without a parent because it is handed to the title bar in createMenu, not
		// placed in this layout.
		rightMenu = inflater.inflate(R.layout.book_history_right_menu, null);
		rightMenu.findViewById(R.id.tv_book_history_edit).setOnClickListener(this);
		
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// createView gates updateView, so results that arrive before this point are drawn here
		// once the view exists.
		setContentView(contentView);
		createView = true;
		if (hasData()) {
			updateView();
		}
	}
	
	private boolean hasData() {
		return recordListResult != null;
	}

	private boolean hasMore() {
		// pagerCount grows by each page's count in more. Example: dataCount 25 with pages of 10,
		// 10 and 5 gives 10 and 20, which allow more, then 25, which does not.
		return recordListResult != null && recordListResult.dataCount > recordListResult.pagerCount;
	}
	
	@Override
	public void refresh() {
		super.refresh();
		// The progress state is shown only for a first load. A pull-down refresh with data already
		// loaded keeps the list visible.
		if (createView && !hasData()) {
			setContentEmpty(true);
			setContentShown(false);
		}
		AsyncHelper.getInstance().async(new Callable<DownRecordListResult>() {
			@Override
			public DownRecordListResult call() throws Exception {
				return resourceService.getDownRecord(1, 1, -1);
			}
			
		}, new AsyncHelper.UIRunnable<DownRecordListResult>(){

			@Override
			public void run(DownRecordListResult t) {
				// A reply is stored if it succeeded or if nothing is loaded yet, so a failed
				// refresh keeps the old list rather than wiping it.
				if ((t != null && t.resultCode == 0) || !hasData()) {
					page = 1;
					// Before any data has loaded, a null result is stored, and updateView then
					// shows the network error state.
					recordListResult = t;
				}
				updateView();
			}

			@Override
			public void onPreExecute() {
			}
		});
	}
	
	private void more(){
		
		AsyncHelper.getInstance().async(new Callable<DownRecordListResult>() {
			@Override
			public DownRecordListResult call() throws Exception {
				// Requests the page after the last merged one; page itself changes only on
				// success.
				return resourceService.getDownRecord(1, page+1, -1);
			}

		}, new AsyncHelper.UIRunnable<DownRecordListResult>() {
			@Override
			public void run(DownRecordListResult t) {
				// On success the new groups are appended, pagerCount is increased and dataCount
				// takes the server's latest total. Pull-up is enabled only after data exists, so
				// recordListResult is non-null here.
				if (t != null && t.resultCode == 0) {
					page++;
					recordListResult.data.addAll(t.data);
					recordListResult.pagerCount+=t.pagerCount;
					recordListResult.dataCount = t.dataCount;
				}

				updateView();
			}
			

			@Override
			public void onPreExecute() {
			}
		});
	}
	
	private void updateView(){
		// Before the view exists this does nothing; onActivityCreated redraws any result stored
		// meanwhile.
		if (createView) {
			if (hasData()) {
				// Non-empty data ends the refresh animation, picks the pull mode and gives the
				// adapter the result with current sync states. An empty list instead swaps the
				// content for a no-downloads placeholder view.
				if(recordListResult.data!=null&&recordListResult.data.size()>0){
					pullToRefreshExpandableListView.onRefreshComplete();
					if(hasMore()){
						pullToRefreshExpandableListView.setMode(PullToRefreshBase.Mode.BOTH);
					}else{
						pullToRefreshExpandableListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
					myAdapter.setRecordListResult(recordListResult);
					myAdapter.setSyncTaskInfos(resourceService.getSyncTaskInfo(myAdapter.getItemIds()));
					myAdapter.notifyDataSetChanged();
				}else {
					View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_category_null,null);
					TextView tv_null_content = (TextView)view.findViewById(R.id.tv_null_content);
					tv_null_content.setText(R.string.you_have_no_download_any_courseware);
					setContentView(view);
				}
				setContentEmpty(false);
				setContentShown(true);
			} else {
				// Only a null result reaches here, which refresh stores when the first load fails,
				// so the network error state is shown.
				setContentEmpty(true);
				setNetworkError(true);
			}
		}

	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing the flag makes later async replies skip view updates until a new view is
		// created.
		createView = false;
	}

	@Override
	public void onDestroy() {
		syncTaskHelper.unregisterDownloadObserver(downloadObserver);
		super.onDestroy();
	}
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition, long id) {
		// With selection off, a tap opens the courseware detail screen, passing the child id as an
		// int. In edit mode it only refreshes the delete button state. Returning true consumes the
		// click.
		if(eplv_history.getChoiceMode() == ListView.CHOICE_MODE_NONE){
			Intent intent = new Intent(getActivity(), ContainerActivity.class);
			intent.putExtra("className", CoursewareDetailFragment.class.getName());
			intent.putExtra("showHomeBtn", true);
			intent.putExtra("title", getString(R.string.courseware_detail));
			Bundle mBundle = new Bundle();
			mBundle.putInt("coursewareId", (int) myAdapter.getChildId(groupPosition, childPosition));
			intent.putExtra("bundleExtra1", mBundle);
			startActivity(intent);
		}else{
			if(myAdapter.getDeleteIds().size() > 0){
				panelView.findViewById(R.id.tv_book_delete).setEnabled(true);
			}else{
				panelView.findViewById(R.id.tv_book_delete).setEnabled(false);
			}
		}
		return true;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_book_delete:
			DialogActivity.dialogStringBean dialog = new DialogActivity.dialogStringBean();
			dialog.title = getString(R.string.delete_courseware);
			dialog.content = getString(R.string.you_want_delete_courseware_really);
			dialog.positive = getString(R.string.cance);
			dialog.negative = getString(R.string.delete);
			Intent intent = new Intent(getActivity(), DialogActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("dialogStringBean", dialog);
			intent.putExtras(mBundle);
			startActivityForResult(intent, 1001);
			break;
		case R.id.tv_book_history_edit:
			// The button's own text is the mode state: the edit label means not editing, anything
			// else means editing.
			String mText = ((TextView)v).getText().toString();
			if(mText.equals(getString(R.string.edit))){
				((TextView)v).setText(R.string.cance);
				// A ViewStub can be inflated only once, so the first entry inflates the bottom
				// panel and wires its delete button, and later entries just show it again.
				if(panelView == null){
					ViewStub vStub = (ViewStub) contentView.findViewById(R.id.vs_bottom);
					panelView = vStub.inflate();
					panelView.findViewById(R.id.tv_book_delete).setOnClickListener(this);
				}else{
					panelView.setVisibility(View.VISIBLE);
				}
				// The delete button starts disabled on each entry until something is selected.
				panelView.findViewById(R.id.tv_book_delete).setEnabled(false);
				eplv_history.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				myAdapter.notifyDataSetChanged();
			}else{
				((TextView)v).setText(R.string.edit);
				if(panelView != null){
					panelView.setVisibility(View.GONE);
				}
				// Choices are cleared before selection is turned off so that old selections do not
				// carry into the next edit session.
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
		// Result code 2001 means the dialog returned a button choice; only choice 2 acts, and the
		// request code picks delete or download-all.
		if (1001 ==requestCode && 2001 == resultCode) {
			int returnButton = data.getIntExtra("returnButton", -1);
			switch (returnButton) {
			case 2:// 删除确定
				myAdapter.delete();
				break;
			default:
				break;
			}
		}
		if (DOWNLOAD_REQUEST_CODE ==requestCode && 2001 == resultCode) {
			int returnButton = data.getIntExtra("returnButton", -1);
			switch (returnButton) {
			case 2:// 下载确定
				downloadAll();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Stays -1 until downloadAllTip records the group whose resources should all be downloaded.
	 */
	private int groupPosition = -1;

	//全部下载
	private void downloadAll(){
		if(recordListResult != null){
			// Each resource in the stored group has any existing sync task stopped and deleted,
			// then a fresh download started, so finished or running downloads are restarted too.
			List<DownRecordListResult.Resource> list = recordListResult.data.get(groupPosition).list;
			for(DownRecordListResult.Resource resource:list){
				SyncTaskInfo syncTaskInfo = resourceService.getSyncTaskInfo(resource.id).get(resource.id);
				if(syncTaskInfo != null){
					syncTaskHelper.stopTask(syncTaskInfo);
					syncTaskHelper.deleteTask(syncTaskInfo);
				}
				resourceService.download(resource.id, 1, ValtezaConfig.getInstance_2().getCoursewareDownloadPath()+"{resName}."+getString(R.string.VideoSuffix),resource.fileName);
			}
		}
	}
	
	@Override
	public void createMenu(TitleBar titleBar) {
		// Kept so the adapter's setTitleDeleteState can change the title while entries are being
		// selected.
		this.titleBar = titleBar;
		titleBar.addRightMenu(rightMenu);
	}

	@Override
	public void destroyMenu(TitleBar titleBar) {
		titleBar.removeRightMenu(rightMenu);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
		// Pull-down reloads page 1 through refresh, resetting page on success.
		refresh();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
		// Pull-up appends the next page through more.
		more();
	}
}
