/*
 * Shows the user's collected coursewares as a pull-to-refresh list, loading pages through
 * ResourceService on a background thread and rendering the results on the UI thread. refresh()
 * reloads from page one, and more() appends the next page into the shared resourceListResult. Both
 * end in updateView(), which chooses between the list, an empty-collection layout and a network
 * error. A download observer keeps each row's sync task state current, and an Edit/Cancel menu on
 * the title bar switches the list into multi-select so chosen items can be removed after a
 * confirmation dialog.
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
import com.valteza.adapter.ChoiceCoursewaresAdapter2;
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

public class CourseCollectFragment extends ProgressFragment implements
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView>, MenuCallBack,
		View.OnClickListener {

	private View contentView;
	private TitleBar titleBar;
	private View rightMenu;
	private View panelView;
	private ChoiceCoursewaresAdapter2 myAdapter;
	private SyncTaskHelper syncTaskHelper;
	private DataSetObserver downloadObserver;
	/**
	 * Current list shown by the adapter. Null means nothing is loaded yet, which hasData() reports
	 * and which clearData() restores after a delete.
	 */
	private ResourceListResult resourceListResult;
	private PullToRefreshListView pullToRefreshListView;
	/**
	 * Last page merged into resourceListResult. A successful refresh resets it to 1, and it
	 * advances only when more() succeeds.
	 */
	private int page = 1;
	private ResourceService resourceService;
	/**
	 * True between onActivityCreated and onDestroyView. updateView and refresh touch views only
	 * while it is set, so results that arrive while the view is gone only update the stored data.
	 */
	private boolean createView = false;

	@Override
	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		syncTaskHelper = (SyncTaskHelper) getActivity().getSystemService(
				"synctask_service");
		resourceService = AbstractResourceService.newInstance(getActivity());
		// Adapter subclass that routes row actions back to this fragment: downloads and playback
		// go through resourceService, and the delete count is shown on the title bar.
		myAdapter = new ChoiceCoursewaresAdapter2(getActivity(), true) {

			@Override
			public void download(int position) {
				// Passes the item id, the literal 1, a destination built from the courseware
				// download path, a {resName} token and the video suffix, and the item name to the
				// service as they are.
				resourceService.download(
						(int) getItemId(position),
						1,
						ValtezaConfig.getInstance()
								.getCoursewareDownloadPath()
								+ "{resName}."
								+ CourseCollectFragment.this.getString(R.string.VideoSuffix),
						getItem(position).name);
			}

			@Override
			public void startActivity(SyncTaskInfo syncTaskInfo, int position) {
				// Plays from the path the service derives from the row's sync task, using the name
				// and id at the same position of resourceListResult.
				OpenActivityHelper
						.playVideo(
								CourseCollectFragment.this.getActivity(),
								resourceListResult.data.get(position).name,
								resourceService.getResParamBean(syncTaskInfo)
										.getDestPath(),
								resourceListResult.data.get(position).id);
			}

			@Override
			public void setTitleDeleteState(String size) {
				// titleBar is set only in createMenu, so this callback can arrive before a title
				// bar exists.
				if (titleBar != null) {
					titleBar.setTitle(size);
				}
			}

		};

		// Rebuilds row sync state from the ids currently in the adapter whenever downloads change.
		// The notify is skipped while the fragment is not attached.
		downloadObserver = new DataSetObserver() {
			@Override
			public void onChanged() {
				myAdapter.setSyncTaskInfos(resourceService
						.getSyncTaskInfo(myAdapter.getItemIds()));
				if (isAdded()) {
					myAdapter.notifyDataSetChanged();
				}
			}
		};
		syncTaskHelper.registerDownloadObserver(downloadObserver);
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The list layout is kept in contentView and handed to ProgressFragment in
		// onActivityCreated; the view returned below is the one super builds.
		contentView = inflater.inflate(R.layout.listview_bookcollect,
				container, false);
		pullToRefreshListView = (PullToRefreshListView) contentView
				.findViewById(com.valteza.api.R.id.listView);
		pullToRefreshListView.getRefreshableView()
				.setFooterDividersEnabled(true);
		// Both directions at first; updateView narrows this to pull-from-start once hasMore() is
		// false.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshListView.setOnItemClickListener(this);
		pullToRefreshListView.setOnRefreshListener(this);
		pullToRefreshListView.getRefreshableView().setChoiceMode(
				ListView.CHOICE_MODE_NONE);

		pullToRefreshListView.setAdapter(myAdapter);

		// Inflated without a parent; createMenu and destroyMenu attach it to the title bar and
		// remove it.
		rightMenu = inflater.inflate(R.layout.book_history_right_menu, null);
		rightMenu.findViewById(R.id.tv_book_history_edit).setOnClickListener(
				this);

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
		refresh();
	}

	private boolean hasData() {
		return resourceListResult != null;
	}

	/**
	 * With pageCount 10 and dataCount 25 this is true. After more() adds pages with pageCount 10
	 * and then 5, pageCount reaches 25 and it turns false.
	 */
	private boolean hasMore() {
		return resourceListResult != null
				&& resourceListResult.dataCount > resourceListResult.pageCount;
	}

	@Override
	public void refresh() {
		super.refresh();
		// Shows the loading state only on a first load. When data is already present, the old list
		// stays visible while the new request runs.
		if (createView && !hasData()) {
			setContentEmpty(true);
			setContentShown(false);
		}
		AsyncHelper.getInstance().async(
				new Callable<ResourceListResult>() {

					@Override
					public ResourceListResult call() throws Exception {
						return resourceService.getCollects(1, 1, -1);
					}
				}, new AsyncHelper.UIRunnable<ResourceListResult>() {

					@Override
					public void run(ResourceListResult t) {
						// A failed response replaces the list only when nothing is loaded yet, so
						// an earlier list survives a failed reload. A null result with no data
						// keeps resourceListResult null, which leads to the network-error view.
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

	/**
	 * Assumes resourceListResult already holds a list, since a successful response is appended
	 * into its data.
	 */
	private void more() {
		AsyncHelper.getInstance().async(
				new Callable<ResourceListResult>() {

					@Override
					public ResourceListResult call() throws Exception {
						return resourceService
								.getCollects(1, page + 1, -1);
					}
				}, new AsyncHelper.UIRunnable<ResourceListResult>() {

					@Override
					public void run(ResourceListResult t) {
						if (t != null && t.resultCode == 0) {
							page += 1;
							// Merges in place: items are appended, pageCount is summed over pages
							// and dataCount takes the latest total, which are the two values
							// hasMore() compares.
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
				if (resourceListResult.data != null
						&& resourceListResult.data.size() > 0) {
					setContentView(contentView);
					myAdapter.setResourceListResult(resourceListResult);
					// Carries the current checked count over to the rebuilt rows.
					myAdapter.setDeleteSize(getItemCheckedPositions());
					myAdapter.notifyDataSetChanged();
					pullToRefreshListView.onRefreshComplete();
					if (hasMore()) {
						pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
					} else {
						pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
					// Sync state is fetched after the new result is set, so it covers the ids of
					// the merged list.
					myAdapter.setSyncTaskInfos(resourceService
							.getSyncTaskInfo(myAdapter.getItemIds()));
					myAdapter.notifyDataSetChanged();
				} else {
					// A loaded result with no items shows the no-collection layout instead of the
					// list.
					View view = LayoutInflater.from(getActivity()).inflate(
							R.layout.layout_category_null, null);
					((TextView) view.findViewById(R.id.tv_null_content))
							.setText(R.string.you_have_no_collect_any_courseware);
					setContentView(view);
				}
				setContentEmpty(false);
				setContentShown(true);
			} else {
				// Reached when no result is stored, as after a failed first load or right after
				// clearData.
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
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// In normal mode a tap opens the detail screen; in multi-select mode it updates the
		// selection title and the delete button.
		if (pullToRefreshListView.getRefreshableView().getChoiceMode() == ListView.CHOICE_MODE_NONE) {
			Intent intent = new Intent(getActivity(), ContainerActivity.class);
			intent.putExtra("className",
					CoursewareDetailFragment.class.getName());
			intent.putExtra("title", getString(R.string.book_detail));
			intent.putExtra("showHomeBtn", true);
			Bundle mBundle = new Bundle();
			// List positions run one ahead of data indices, so tapping position 3 opens data item
			// 2.
			mBundle.putInt("coursewareId", resourceListResult.data
					.get(position - 1).id);
			intent.putExtra("bundleExtra1", mBundle);

			startActivity(intent);
		} else {
			String title = "";
			// Any true value means at least one row is still checked, which enables delete.
			// panelView exists here because multi-select is entered only through the edit button,
			// which inflates it.
			if (pullToRefreshListView.getRefreshableView()
					.getCheckedItemPositions().indexOfValue(true) != -1) {
				panelView.findViewById(R.id.tv_book_delete).setEnabled(true);
				title = getString(R.string.selected)
						+ getItemCheckedPositions()
						+ getString(R.string.item);
				myAdapter.setDeleteSize(getItemCheckedPositions());
			} else {
				panelView.findViewById(R.id.tv_book_delete).setEnabled(false);
				title = getString(R.string.please_select_item);
				myAdapter.setDeleteSize(0);
			}
			titleBar.setTitle(title);
		}
	}

	/**
	 * Counts true entries rather than using size(), since unchecked rows can stay in the array as
	 * false. Returns 0 when the array is null, as it is while choice mode is none.
	 */
	private int getItemCheckedPositions() {
		int counts = 0;
		SparseBooleanArray checkedItemPositions = pullToRefreshListView
				.getRefreshableView().getCheckedItemPositions();
		if (checkedItemPositions != null) {
			for (int i = 0; i < checkedItemPositions.size(); i++) {
				if (checkedItemPositions.valueAt(i)) {
					counts++;
				}
			}
			return counts;
		} else
			return counts;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_book_history_edit:
			// The current label decides the direction, so the same button both enters and leaves
			// multi-select.
			String text = ((TextView) v).getText().toString();
			if (text.equals(getString(R.string.edit))) {
				((TextView) v).setText(R.string.cance);
				// A ViewStub can be inflated only once, so later entries just show the panel
				// again.
				if (panelView == null) {
					ViewStub vStub = (ViewStub) contentView
							.findViewById(R.id.vs_bottom);
					panelView = vStub.inflate();
					panelView.findViewById(R.id.tv_book_delete).setOnClickListener(this);
				} else {
					panelView.setVisibility(View.VISIBLE);
				}
				panelView.findViewById(R.id.tv_book_delete).setEnabled(false);
				pullToRefreshListView.getRefreshableView().setChoiceMode(
						ListView.CHOICE_MODE_MULTIPLE);
				myAdapter.notifyDataSetChanged();
			} else {
				((TextView) v).setText(R.string.edit);
				if (panelView != null) {
					panelView.setVisibility(View.GONE);
				}
				// Choices are cleared before leaving multi-select so no stale selection carries
				// into the next edit.
				pullToRefreshListView.getRefreshableView().clearChoices();
				pullToRefreshListView.getRefreshableView().setChoiceMode(
						ListView.CHOICE_MODE_NONE);
				myAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.tv_book_delete:
			DialogActivity.dialogStringBean stringBean = new DialogActivity.dialogStringBean();
			stringBean.title = getString(R.string.delete_courseware);
			stringBean.content = getString(R.string.you_want_delete_courseware_really);
			// Cancel is placed on the positive button and delete on the negative one.
			stringBean.positive = getString(R.string.cance);
			stringBean.negative = getString(R.string.delete);

			Intent intent = new Intent(getActivity(), DialogActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("dialogStringBean", stringBean);
			intent.putExtras(mBundle);
			startActivityForResult(intent, 1001);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1001 pairs with the dialog started above, and only result code 2001 is read. A
		// missing returnButton gives -1, which falls to the default case.
		if (1001 == requestCode && 2001 == resultCode) {
			int returnButton = data.getIntExtra("returnButton", -1);
			switch (returnButton) {
			// the dialog's negative button is the "delete" one
			case 2:
				delete(pullToRefreshListView.getRefreshableView()
						.getCheckedItemPositions());
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Cancels each checked collect one at a time off the UI thread and counts the outcomes. With 3
	 * checked and 2 accepted, deleteCount is 3, successCount 2, failCount 1 and resultCode 0;
	 * resultCode is 1 only when none succeed.
	 */
	private void delete(final SparseBooleanArray positions) {
		AsyncHelper.getInstance().async(new Callable<DeleteResult>() {

			@Override
			public DeleteResult call() throws Exception {
				int deleteCount = 0;
				int successCount = 0;
				int count = positions.size();
				for (int i = 0; i < count; i++) {
					if (positions.valueAt(i)) {
						deleteCount++;
						ResourceItemBean item = resourceListResult.data
								.get(positions.keyAt(i) - 1);
						Result result = resourceService.cancelCollect(item.id);
						if (result != null && result.resultCode == 0) {
							successCount++;
						}
					}
				}
				DeleteResult deleteResult = new DeleteResult();
				deleteResult.deleteCount = deleteCount;
				deleteResult.successCount = successCount;
				deleteResult.failCount = deleteCount - successCount;
				deleteResult.resultCode = successCount == 0 ? 1 : 0;
				return deleteResult;
			}

		}, new AsyncHelper.UIRunnable<DeleteResult>() {
			// Non-cancelable dialog shown from onPreExecute until the result arrives.
			ProgressDialog progressDialog = new ProgressDialog(getActivity()) {
				@Override
				public void show() {
					this.setCancelable(false);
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
				// The label reads cancel at this point, so the click leaves multi-select, hides
				// the panel and clears the choices.
				rightMenu.findViewById(R.id.tv_book_history_edit).performClick();
				progressDialog.dismiss();
				if (t.failCount > 0) {
					Toast.makeText(getActivity(), "有" + t.failCount + "条删除失败",Toast.LENGTH_LONG).show();
				}
				// After any success the list is dropped and reloaded from page one. The interim
				// updateView takes the no-data branch until refresh returns.
				if (t.successCount > 0) {
					clearData();
					updateView();
					refresh();
				}
			}
		});
	}

	private void clearData() {
		resourceListResult = null;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		createView = false;
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreate, so the helper stops calling into this fragment.
		syncTaskHelper.unregisterDownloadObserver(downloadObserver);
		super.onDestroy();
	}

	/**
	 * Per-batch delete counts; delete() sets failCount to deleteCount minus successCount.
	 */
	class DeleteResult extends Result {

		private static final long serialVersionUID = 1L;

		public int deleteCount = 0;
		public int successCount = 0;
		public int failCount = 0;
	}

	@Override
	public void createMenu(TitleBar titleBar) {
		this.titleBar = titleBar;
		titleBar.addRightMenu(rightMenu);
	}

	@Override
	public void destroyMenu(TitleBar titleBar) {
		titleBar.removeRightMenu(rightMenu);
	}
}
