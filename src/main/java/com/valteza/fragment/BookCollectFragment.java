/*
 * Lists the user's collected books with paging, download state per item and a multi-select delete
 * mode. onResume and pull-down call refresh, which reloads page 1; pull-up calls more, which
 * appends the next page into the same result object. updateView binds that result and chooses the
 * pull mode from hasMore. A DataSetObserver registered with the activity's sync task helper pushes
 * download state into the adapter between onCreate and onDestroy. The Edit button in the title bar
 * switches the list to multiple choice and shows a bottom panel. Deleting asks for confirmation in
 * DialogActivity, cancels each checked collect on a background thread, then reloads the list.
 */
package com.valteza.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.ValtezaConfig;
import com.valteza.activity.ContainerActivity;
import com.valteza.activity.DialogActivity;
import com.valteza.adapter.CollectBooksAdapter;
import com.valteza.api.bean.Result;
import com.valteza.api.bean.resource.ResourceItemBean;
import com.valteza.api.bean.resource.ResourceListResult;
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

import java.util.concurrent.Callable;

public class BookCollectFragment extends ProgressFragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView>, MenuCallBack, View.OnClickListener {
	private PullToRefreshListView pullToRefreshListView;
	private CollectBooksAdapter myAdapter;
	private ResourceService resourceService;
	/**
	 * Number of the last page merged into resourceListResult; refresh resets it to 1 and a
	 * successful more adds 1.
	 */
	private int page = 1;
	/**
	 * Holds every loaded page: more appends its data here and sums pageCount into it.
	 */
	private ResourceListResult resourceListResult;
	private boolean createView = false;
	private View contentView;
	/**
	 * Bottom edit panel, inflated from its ViewStub on the first switch to edit mode and null
	 * before that.
	 */
	private View panelView;
	private TitleBar titleBar;
	/**
	 * Edit/cancel button; it is created in onCreateView but shown only after the host calls
	 * createMenu.
	 */
	private View rightMenu;
	private SyncTaskHelper syncTaskHelper;
	private DataSetObserver downloadObserver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		syncTaskHelper = (SyncTaskHelper)getActivity().getSystemService("synctask_service");
		resourceService = AbstractResourceService.newInstance_2(getActivity());
		myAdapter = new CollectBooksAdapter(getActivity(), true) {
			@Override
			public void download(int position) {
				// Passes the item id, the value 2, a destination path made of the configured book
				// folder, the literal text {resName}, a dot and the book suffix, and the item
				// name.
				resourceService.download((int) getItemId(position), 2, ValtezaConfig.getInstance_2().getBookDownloadPath()+ "{resName}."+getString(R.string.BookSuffix), getItem(position).name);
			};

			@Override
			public void startActivity(SyncTaskInfo syncTaskInfo, int position) {
				// Opens the downloaded file at the destination path that the service resolves from
				// this item's sync info.
				OpenActivityHelper.readBook(getActivity(), resourceListResult.data.get(position).name, resourceService.getResParamBean(syncTaskInfo).getDestPath());
			}
			
			@Override
			public void setTitleDeleteState(String title) {
				if(titleBar!=null){
					titleBar.setTitle(title);
				}
			}
		};
		// The observer lives from onCreate to onDestroy, also while the view is gone; the adapter is
		// always refreshed with sync info, but only redrawn when the fragment is added.
		downloadObserver = new DataSetObserver() {
			
			@Override
			public void onChanged() {
				// On each change the sync info for all item ids currently in the adapter is
				// fetched again.
				myAdapter.setSyncTaskInfos(resourceService.getSyncTaskInfo(myAdapter.getItemIds()));
				if(isAdded()){
					myAdapter.notifyDataSetChanged();
				}
			}
		};
		syncTaskHelper.registerDownloadObserver(downloadObserver);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.listview_bookcollect, container, false);
		// The list is looked up with an id from com.valteza.api.R, not from the app's own R.
		pullToRefreshListView = (PullToRefreshListView) contentView.findViewById(com.valteza.api.R.id.listView);
		pullToRefreshListView.getRefreshableView().setFooterDividersEnabled(true);
		// BOTH is only the starting mode; updateView narrows it to PULL_FROM_START when hasMore is
		// false.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshListView.setOnItemClickListener(this);
		pullToRefreshListView.setOnRefreshListener(this);
		// NONE means a tap opens the detail page; edit mode switches to MULTIPLE, and onItemClick
		// checks this mode to choose between the two.
		pullToRefreshListView.getRefreshableView().setChoiceMode(ListView.CHOICE_MODE_NONE);
		pullToRefreshListView.setAdapter(myAdapter);
		rightMenu = inflater.inflate(R.layout.book_history_right_menu, null);
		rightMenu.findViewById(R.id.tv_book_history_edit).setOnClickListener(this);
		return super.onCreateView(inflater, container, savedInstanceState);
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(contentView);
		createView = true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume picks up collects changed elsewhere, for example on the detail
		// page.
		refresh();
	}
	
	private boolean hasData() {
		return resourceListResult != null;
	}

	private boolean hasMore() {
		// pageCount sums each loaded page's value, so with dataCount 25 and pages of 10, two pages
		// (20) still allow pull-up and the third (25) stops it.
		return resourceListResult != null && resourceListResult.dataCount > resourceListResult.pageCount;
	}

	@Override
	public void refresh() {
		super.refresh();
		if (createView && !hasData()) {
			setContentEmpty(true);
			setContentShown(false);
		}
		AsyncHelper.getInstance().async(new Callable<ResourceListResult>() {
			@Override
			public ResourceListResult call() throws Exception {
				// Always asks for page 1 with the fixed values 2 and -1; paging beyond it is left
				// to more.
				return resourceService.getCollects(2, 1, -1);
			}
		}, new AsyncHelper.UIRunnable<ResourceListResult>() {
			public void run(ResourceListResult t) {
				// A failed reload keeps the list already shown; the result is stored only on
				// success or when nothing is loaded yet, and in that case a null result leads to
				// the network error state.
				if ((t != null && t.resultCode == 0) || !hasData()) {
					page = 1;
					resourceListResult = t;
				}
				updateView();
			}

			@Override
			public void onPreExecute() {
			}
		});
	}

	private void more() {
		AsyncHelper.getInstance().async(new Callable<ResourceListResult>() {
			@Override
			public ResourceListResult call() throws Exception {
				// page advances only after a successful response, so a failed pull-up asks for the
				// same page again next time.
				return resourceService.getCollects(2, page + 1, -1);
			}
		}, new AsyncHelper.UIRunnable<ResourceListResult>() {
			public void run(ResourceListResult t) {
				if (t != null && t.resultCode == 0) {
					page++;
					resourceListResult.data.addAll(t.data);
					resourceListResult.pageCount += t.pageCount;
					resourceListResult.dataCount = t.dataCount;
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
				if(resourceListResult.data!=null&&resourceListResult.data.size()>0){
					setContentView(contentView);
					myAdapter.setResourceListResult(resourceListResult);
					// The checked count is passed again after each reload so the adapter's delete
					// state matches the list's current choices.
					myAdapter.setDeleteSize(getItemCheckedPositions());
					myAdapter.notifyDataSetChanged();
					pullToRefreshListView.onRefreshComplete();
					if (hasMore()) {
						pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
					} else {
						pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
					// Sync info is fetched after the new data is set, so it covers the ids now in
					// the adapter.
					myAdapter.setSyncTaskInfos(resourceService.getSyncTaskInfo(myAdapter.getItemIds()));
					myAdapter.notifyDataSetChanged();
				}else{
					View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_category_null, null);
					((TextView)view.findViewById(R.id.tv_null_content)).setText(R.string.you_have_no_collect_any_book);
					// An empty list replaces the whole content view, including the list and edit
					// panel; later data puts the list back through setContentView.
					setContentView(view);
				}
				setContentEmpty(false);
				setContentShown(true);
			} else {
				setContentEmpty(true);
				setNetworkError(true);
			}
		}
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		refresh();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		more();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// In normal mode a tap opens the detail page; in edit mode the tap has already toggled the
		// row's check, and this branch only updates the title and the delete button.
		if(pullToRefreshListView.getRefreshableView().getChoiceMode() == ListView.CHOICE_MODE_NONE){
			Intent intent = new Intent(getActivity(), ContainerActivity.class);
			intent.putExtra("className", BookDetailFragment.class.getName());
			intent.putExtra("showHomeBtn", true);
			intent.putExtra("title", getString(R.string.book_detail));
			Bundle mBundle = new Bundle();
			mBundle.putInt("coursewareId", resourceListResult.data.get(position-1).id);
			intent.putExtra("bundleExtra1", mBundle);
			startActivity(intent);
		}else{
			String title;
			// indexOfValue(true) != -1 means at least one row is still checked, so the delete
			// button is enabled.
			if(pullToRefreshListView.getRefreshableView().getCheckedItemPositions().indexOfValue(true)!=-1){
				panelView.findViewById(R.id.tv_book_delete).setEnabled(true);
				title = getString(R.string.selected) + getItemCheckedPositions() +getString(R.string.item);
			    myAdapter.setDeleteSize(getItemCheckedPositions());
			}else{
				panelView.findViewById(R.id.tv_book_delete).setEnabled(false);
				title = getString(R.string.please_select_item);
				myAdapter.setDeleteSize(0);
			}
			titleBar.setTitle(title);
		}
	}
	
	/**
	 * Counts only true entries, because the checked array can keep rows that were unchecked as
	 * false; for example, entries {1:true, 2:false, 4:true} give 2.
	 */
	private int getItemCheckedPositions(){
		SparseBooleanArray checkedItemPositions = pullToRefreshListView.getRefreshableView().getCheckedItemPositions();
		int counts = 0;
		if(checkedItemPositions!=null){
			for(int i = 0;i<checkedItemPositions.size();i++){
				if(checkedItemPositions.valueAt(i)){
					counts++;
				}
			}
			return counts;
		}
		return counts;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_book_delete:
			//编辑后的删除事件
			DialogActivity.dialogStringBean dialog = new DialogActivity.dialogStringBean();
			dialog.title = getString(R.string.delete_book);
			dialog.content = getString(R.string.you_want_delete_book_really);
			dialog.positive = getString(R.string.cance);
			dialog.negative = getString(R.string.delete);
			
			Intent intent = new Intent(getActivity(), DialogActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("dialogStringBean", dialog);
			intent.putExtras(mBundle);
			startActivityForResult(intent, 1001);
			break;
		case R.id.tv_book_history_edit:
			String text = ((TextView)v).getText().toString();
			if(text.equals(getString(R.string.edit))){
				//进入编辑状态
				((TextView)v).setText(R.string.cance);
				if(panelView==null){
					// A ViewStub can be inflated only once, so the panel is kept and later edit
					// sessions just make it visible again.
					ViewStub vStub = (ViewStub)contentView.findViewById(R.id.vs_bottom);
					panelView = vStub.inflate();
					panelView.findViewById(R.id.tv_book_delete).setOnClickListener(this);
				}else{
					panelView.setVisibility(View.VISIBLE);
				}
				panelView.findViewById(R.id.tv_book_delete).setEnabled(false);
				pullToRefreshListView.getRefreshableView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				myAdapter.notifyDataSetChanged();
			}else{
				//完成编辑
				((TextView)v).setText(R.string.edit);
				if(panelView!=null){
					panelView.setVisibility(View.GONE);
				}
				// Choices are cleared before leaving multiple-choice mode, so the next edit
				// session starts with nothing checked.
				pullToRefreshListView.getRefreshableView().clearChoices();
				pullToRefreshListView.getRefreshableView().setChoiceMode(ListView.CHOICE_MODE_NONE);
				myAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 1001, result code 2001 and returnButton 2 start the delete; any other
		// answer from the dialog leaves the selection as it is.
		if(1001==requestCode&&2001==resultCode){
			int returnButton = data.getIntExtra("returnButton", -1);
			switch(returnButton){
			case 2:
				delete(pullToRefreshListView.getRefreshableView().getCheckedItemPositions());
				break;
			}
		}
	}
	
	private void delete(final SparseBooleanArray positions){
		// The current result is captured so the background loop maps checked positions against the
		// list as it was when the user confirmed.
		final ResourceListResult listResult = resourceListResult;
		AsyncHelper.getInstance().async(new Callable<DeleteResult>() {

			@Override
			public DeleteResult call() throws Exception {
				int count = positions.size();
				int deleteCount = 0;
				int successCount = 0;
				for(int i = 0;i<count;i++){
					if(positions.valueAt(i)){
						deleteCount++;
						// Each checked key is a list position that counts the header row, so 1 is
						// subtracted to get the data index.
						ResourceItemBean item = listResult.data.get(positions.keyAt(i)-1);
						Result result = resourceService.cancelCollect(item.id);
						if(result!=null&&result.resultCode==0){
							successCount++;
						}
					}
				}
				DeleteResult deleteResult = new DeleteResult();
				deleteResult.deleteCount = deleteCount;
				deleteResult.successCount = successCount;
				deleteResult.failCount = deleteCount-successCount;
				// Three checked rows with two successful cancels give deleteCount 3, successCount
				// 2, failCount 1 and resultCode 0; resultCode is 1 only when none succeed.
				deleteResult.resultCode = successCount!=0?0:1;
				return deleteResult;
			}
		}, new AsyncHelper.UIRunnable<DeleteResult>() {
			// The dialog cannot be dismissed by the user; onPreExecute shows it and run closes it.
			ProgressDialog progressDialog = new ProgressDialog(getActivity()){
				public void show() {
					setCancelable(false);
					setMessage("删除中...");
					super.show();
				}
			};
			@Override
			public void onPreExecute() {
				progressDialog.show();
			}

			@Override
			public void run(DeleteResult t) {
				// Deleting is only possible in edit mode, so this click acts as Cancel: it hides
				// the panel, clears the choices and returns the list to normal mode.
				rightMenu.findViewById(R.id.tv_book_history_edit).performClick();
				progressDialog.dismiss();
				if(t.failCount>0){
					Toast.makeText(getActivity(), "有"+t.failCount+"条删除失败", Toast.LENGTH_LONG).show();
				}
				if(t.successCount>0){
					// Clearing the data first means the reload must replace the list: refresh
					// takes even a failed result when nothing is loaded, so removed books are not
					// shown again.
					clearData();
					updateView();
					refresh();
				}
			}
		});
	}
	
	private void clearData(){
		resourceListResult = null;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		createView = false;
	}

	@Override
	public void onDestroy() {
		// Unregistering here matches the registration in onCreate, because the observer outlives
		// the view.
		syncTaskHelper.unregisterDownloadObserver(downloadObserver);
		super.onDestroy();
	}

	@Override
	public void createMenu(TitleBar titleBar) {
		// The title bar is only known after this call; the adapter's setTitleDeleteState checks
		// for null, while onItemClick uses it without a check.
		this.titleBar = titleBar;
		titleBar.addRightMenu(rightMenu);
	}

	@Override
	public void destroyMenu(TitleBar titleBar) {
		titleBar.removeRightMenu(rightMenu);
	}
	
	/**
	 * Result of one batch delete: counts of checked rows, successful cancels and failures, plus
	 * the inherited resultCode.
	 */
	class DeleteResult extends Result{
		private static final long serialVersionUID = 1L;
		public int deleteCount = 0;
		public int successCount = 0;
		public int failCount = 0;
	}
	
}
