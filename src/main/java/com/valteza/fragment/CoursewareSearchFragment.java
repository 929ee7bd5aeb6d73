/*
 * Shows a paged, pull-to-refresh list of courseware resources loaded from ResourceService, with a
 * search header fragment placed above the list. onCreate builds the adapter, registers a download
 * observer and starts the first load. onCreateView prepares the list, and onActivityCreated
 * installs it as content and sets createView, which gates every UI update. refresh loads page 1
 * and replaces the held result, while more appends the next page; both end in updateView, which
 * rebinds the adapter and picks the pull mode. Item clicks go to the OpenDetail callback found in
 * onAttach.
 */
package com.valteza.fragment;

import android.app.Activity;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.ValtezaConfig;
import com.valteza.adapter.ChoiceCoursewaresAdapter2;
import com.valteza.api.bean.resource.ResourceListResult;
import com.valteza.callback.CourseCallBack;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.sync.SyncTaskInfo;
import com.valteza.comm.test.activity.CallBack;
import com.valteza.comm.test.activity.i.SyncTaskHelper;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.service.ResourceService;
import com.valteza.service.impl.AbstractResourceService;
import com.valteza.tools.OpenActivityHelper;
import com.valteza.worklearn.R;

import java.util.concurrent.Callable;

public class CoursewareSearchFragment extends ProgressFragment implements
		AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView>, CallBack {
	// InstanceVar
	private ResourceService resourceService;
	/**
	 * Obtained through getActivity().getSystemService with a custom service name, so the hosting
	 * activity must answer that name with a SyncTaskHelper.
	 */
	private SyncTaskHelper syncTaskHelper;
	/**
	 * Kept in a field so onDestroy can unregister the same instance that onCreate registered.
	 */
	private DataSetObserver downloadObserver;
	private CourseCallBack.OpenDetail callBack;
	private PullToRefreshListView pullToRefreshListView;
	private ChoiceCoursewaresAdapter2 myAdapter;
	/**
	 * Last page number loaded; refresh resets it to 1, and more advances it only after a
	 * successful response.
	 */
	private int page = 1;
	private ResourceListResult resourceListResult;
	/**
	 * True only between onActivityCreated and onDestroyView; refresh and updateView touch views
	 * only while it is set, because refresh first runs from onCreate before any view exists.
	 */
	private boolean createView = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The parent fragment is preferred as the detail callback. The activity is tried only when
		// there is no parent or it does not implement OpenDetail, and callBack stays null if
		// neither does.
		Fragment fragment = getParentFragment();
		if (fragment != null) {
			if (fragment instanceof CourseCallBack.OpenDetail) {
				callBack = (CourseCallBack.OpenDetail) fragment;
			}
		}
		if (callBack == null) {
			if (getActivity() instanceof CourseCallBack.OpenDetail) {
				callBack = (CourseCallBack.OpenDetail) getActivity();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resourceService = AbstractResourceService.newInstance(getActivity());
		syncTaskHelper = (SyncTaskHelper) getActivity().getSystemService(
				"synctask_service");
		myAdapter = new ChoiceCoursewaresAdapter2(getActivity(), false) {
			@Override
			public void download(int position) {
				// Starts a download with the item id narrowed to int, a constant 1, a destination
				// built from the configured courseware directory, the literal text {resName}. and
				// the video suffix resource, and the item's name.
				resourceService
						.download((int) getItemId(position),
								1,
								ValtezaConfig.getInstance()
										.getCoursewareDownloadPath()
										+ "{resName}."
										+ getString(R.string.VideoSuffix),
								getItem(position).name);
			}

			@Override
			public void startActivity(SyncTaskInfo syncTaskInfo, int position) {
				// Plays the file at the destination path the service derives from this task info,
				// using the name and id of the item at the same position in the held result.
				OpenActivityHelper
						.playVideo(
								getActivity(),
								resourceListResult.data.get(position).name,
								resourceService.getResParamBean(syncTaskInfo)
										.getDestPath(),
								resourceListResult.data.get(position).id);
			}

			@Override
			public void setTitleDeleteState(String st) {
			}
		};
		downloadObserver = new DataSetObserver() {
			// Runs when downloads change: the adapter's task infos are reloaded for its current
			// item ids, and the list is redrawn only while the fragment is attached.
			public void onChanged() {
				myAdapter.setSyncTaskInfos(resourceService
						.getSyncTaskInfo(myAdapter.getItemIds()));
				if (isAdded()) {
					myAdapter.notifyDataSetChanged();
				}
			}
		};
		syncTaskHelper.registerDownloadObserver(downloadObserver);
		refresh();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		pullToRefreshListView = (PullToRefreshListView) inflater.inflate(
				R.layout.listview_choicebooks, container, false);
		// The header only hosts container2; the transaction below fills it with
		// BookSearchTopFragment through the activity's fragment manager.
		View headerView = inflater.inflate(R.layout.container2, null);
		getActivity()
				.getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.container2,
						BookSearchTopFragment.getInstance(1),
						"BookSearchTopFragment").commit();
		ListView listView = pullToRefreshListView.getRefreshableView();
		listView.setFooterDividersEnabled(true);
		// The header shifts every adapter row down by one, which onItemClick undoes with
		// getHeaderViewsCount.
		listView.addHeaderView(headerView);
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshListView.setOnItemClickListener(this);
		pullToRefreshListView.setOnRefreshListener(this);
		pullToRefreshListView.setAdapter(myAdapter);
		pullToRefreshListView.getRefreshableView().setChoiceMode(
				ListView.CHOICE_MODE_NONE);

		// The list is not returned here; onActivityCreated passes it to setContentView of the
		// progress fragment.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(pullToRefreshListView);
		createView = true;
	}

	private boolean hasData() {
		return resourceListResult != null;
	}

	/**
	 * pageCount is summed over the pages loaded by more, so this holds while the total exceeds
	 * that sum. For example, with dataCount 25 and pages of 10, sums of 10 and 20 allow more, and
	 * 25 stops it.
	 */
	private boolean hasMore() {
		return resourceListResult != null
				&& resourceListResult.dataCount > resourceListResult.pageCount;
	}

	@Override
	public void refresh() {
		super.refresh();
		if (createView) {
			if (!hasData()) {
				setContentEmpty(true);
				setContentShown(false);
			}
		}
		AsyncHelper.getInstance().async(
				new Callable<ResourceListResult>() {
					@Override
					public ResourceListResult call() throws Exception {
						return resourceService.getSortResources(1, 1, -1);
					}
				},
				new AsyncHelper.UIRunnable<ResourceListResult>() {
					@Override
					public void run(ResourceListResult t) {
						// A null or failed response keeps the previous result and page, but
						// updateView still runs so the refresh indicator ends or the error state
						// appears.
						if (t != null && t.resultCode == 0) {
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
				// Asks for the page after the last one loaded; since page advances only on
				// success, a failed pull-up requests the same page again.
				return resourceService.getSortResources(1, page + 1, -1);
			}
		}, new AsyncHelper.UIRunnable<ResourceListResult>() {
			@Override
			public void run(ResourceListResult t) {
				if (t != null && t.resultCode == 0) {
					page++;
					// New rows are appended to the held list, and the total comes from the latest
					// response.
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
				// The adapter gets its result before task infos are looked up, because getItemIds
				// reads from that result.
				myAdapter.setResourceListResult(resourceListResult);
				myAdapter.notifyDataSetChanged();
				pullToRefreshListView.onRefreshComplete();
				// Pull-up loading stays enabled only while hasMore is true; otherwise only
				// pull-down refresh is available.
				if (hasMore()) {
					pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				} else {
					pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
				myAdapter.setSyncTaskInfos(resourceService
						.getSyncTaskInfo(myAdapter.getItemIds()));
				myAdapter.notifyDataSetChanged();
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
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions include the header, so with one header, position 3 becomes data index 2; a
		// click on the header yields a negative index and is ignored.
		int counts = pullToRefreshListView.getRefreshableView()
				.getHeaderViewsCount();
		if (position - counts >= 0) {
			callBack.onpenDetail(resourceListResult.data.get(position - counts).id);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		createView = false;
	}

	@Override
	public void onDestroy() {
		// Unregistering before super.onDestroy stops the helper from calling into this fragment
		// after it is gone.
		syncTaskHelper.unregisterDownloadObserver(downloadObserver);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back is offered first to a CallBack child in R.id.container. If that child does not
			// handle it, one child back-stack entry is popped; if neither applies, false is
			// returned so the caller can handle back.
			Fragment fragment = getChildFragmentManager().findFragmentById(
					R.id.container);
			if (fragment != null) {
				if (fragment instanceof CallBack) {
					CallBack callBack = (CallBack) fragment;
					handled = callBack.onKeyDown(keyCode, keyEvent);
				}
			}
			if (!handled) {
				if (getChildFragmentManager().getBackStackEntryCount() > 0) {
					getChildFragmentManager().popBackStack();
					handled = true;
				}
			}
		}
		return handled;
	}
}
