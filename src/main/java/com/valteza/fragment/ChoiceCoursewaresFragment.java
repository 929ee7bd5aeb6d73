/*
 * Shows a paged, pull-to-refresh list of resources fetched with getChoiceResources kind 1. Each
 * row can be downloaded through resourceService and played once its download has finished, and
 * taps go to an OpenDetail callback found in onAttach. refresh loads page 1 and replaces the held
 * ResourceListResult, more loads page + 1 and appends to it, and both end in updateView.
 * updateView only touches views while createView is true, which is between onActivityCreated and
 * onDestroyView. Two observers, registered in onCreate and removed in onDestroy, keep the list
 * current: download changes re-read sync states, and login changes reload the list.
 */
package com.valteza.fragment;

import android.app.Activity;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.valteza.comm.test.activity.i.SyncTaskHelper;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.service.ResourceService;
import com.valteza.service.UserService;
import com.valteza.service.impl.AbstractResourceService;
import com.valteza.service.impl.AbstractUserService;
import com.valteza.tools.OpenActivityHelper;
import com.valteza.worklearn.R;

import java.util.concurrent.Callable;

public class ChoiceCoursewaresFragment extends ProgressFragment implements
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
	private SyncTaskHelper syncTaskHelper;
	private DataSetObserver downloadObserver;
	private ResourceService resourceService;
	private PullToRefreshListView pullToRefreshListView;
	private ChoiceCoursewaresAdapter2 myAdapter;
	private UserService userService;
	/**
	 * Last page merged into resourceListResult; more() requests page + 1 and refresh() resets it
	 * to 1.
	 */
	private int page = 1;
	/**
	 * True only between onActivityCreated and onDestroyView; while false, updateView and the
	 * loading state are skipped, so async results that arrive without a view don't touch it.
	 */
	private boolean createView = false;
	/**
	 * Null until a load result is accepted, and hasData tests exactly this; pageCount is summed
	 * over merged pages while dataCount holds the latest total.
	 */
	private ResourceListResult resourceListResult;
	/**
	 * Reloads the list whenever the login state changes; unregistered in onDestroy.
	 */
	DataSetObserver dataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			super.onChanged();
			refresh();
		}
	};
	private CourseCallBack.OpenDetail callBack;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The parent fragment wins; the host activity is used only if the parent doesn't implement
		// OpenDetail, and if neither does, callBack stays null.
		Fragment fragment = getParentFragment();
		if (fragment != null
				&& fragment instanceof CourseCallBack.OpenDetail) {
			callBack = (CourseCallBack.OpenDetail) fragment;
		}
		if (callBack == null
				&& getActivity() instanceof CourseCallBack.OpenDetail) {
			callBack = (CourseCallBack.OpenDetail) getActivity();
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resourceService = AbstractResourceService.newInstance(getActivity());
		userService = AbstractUserService.newInstance(getActivity());
		// Registered in onCreate and unregistered in onDestroy, so a view recreated later still
		// gets login changes.
		userService.registerLoginObserver(dataSetObserver);
		// Anonymous subclass so that downloads and playback can reach this fragment's service,
		// string resources and held list.
		myAdapter = new ChoiceCoursewaresAdapter2(getActivity(), true) {
			@Override
			public void setTitleDeleteState(String text) {
			}

			@Override
			public void download(int position) {
				// The item id is narrowed to int, kind 1 matches the list query, and the
				// destination is the courseware download directory plus the literal {resName}
				// token and the video suffix, passed on as is.
				resourceService.download((int) getItemId(position),
						1,
						ValtezaConfig.getInstance().getCoursewareDownloadPath()
								+ "{resName}."
								+ getString(R.string.VideoSuffix),
						getItem(position).name);
			}

			@Override
			public void startActivity(final SyncTaskInfo syncTaskInfo, int position) {
				// Uses the adapter position directly, with no header offset, to take the name and
				// id from the held list; the file path comes from the finished sync task.
				OpenActivityHelper.playVideo(getActivity(), resourceListResult.data.get(position).name,
						resourceService.getResParamBean(syncTaskInfo).getDestPath(), resourceListResult.data.get(position).id);
			}
		};
		// Relies on the host activity returning a SyncTaskHelper for this service name.
		syncTaskHelper = (SyncTaskHelper) getActivity().getSystemService(
				"synctask_service");
		downloadObserver = new DataSetObserver() {
			@Override
			public void onChanged() {
				// Any download change re-reads sync states for every item id in the adapter; the
				// redraw is skipped once the fragment is no longer added.
				myAdapter.setSyncTaskInfos(resourceService
						.getSyncTaskInfo(myAdapter.getItemIds()));
				if (isAdded()) {
					myAdapter.notifyDataSetChanged();
				}
			}
		};
		syncTaskHelper.registerDownloadObserver(downloadObserver);
		// Starts loading before any view exists; createView is still false here, so this first
		// call shows no loading state.
		refresh();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		pullToRefreshListView = (PullToRefreshListView) inflater.inflate(
				R.layout.listview_choicecoursewares, container, false);
		pullToRefreshListView.getRefreshableView().setFooterDividersEnabled(
				true);
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshListView.setOnItemClickListener(this);
		pullToRefreshListView.setOnRefreshListener(this);
		pullToRefreshListView.setAdapter(myAdapter);
		pullToRefreshListView.getRefreshableView().setChoiceMode(
				ListView.CHOICE_MODE_NONE);
		// The list is kept in the field and installed by setContentView in onActivityCreated,
		// inside the view that ProgressFragment builds.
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
	 * True while the reported total exceeds the summed page counts; for example, a total of 25
	 * with pages of 10 gives sums of 10 and 20, both with more, and after a last page of 5 the sum
	 * reaches 25.
	 */
	private boolean hasMore() {
		return resourceListResult != null
				&& resourceListResult.dataCount > resourceListResult.pageCount;
	}

	public void refresh() {
		super.refresh();
		// Only a load with nothing held yet shows the empty loading state; later refreshes keep
		// the old rows visible.
		if (createView && !hasData()) {
			setContentEmpty(true);
			setContentShown(false);
		}

		AsyncHelper.getInstance().async(
				new Callable<ResourceListResult>() {

					@Override
					public ResourceListResult call() throws Exception {
						return resourceService
								.getChoiceResources(1,
										1, -1);
					}
				}, new AsyncHelper.UIRunnable<ResourceListResult>() {
					@Override
					public void onPreExecute() {

					}
					@Override
					public void run(ResourceListResult t) {
						// A successful result replaces the list and resets paging, and any result
						// is taken while nothing is held; a failed or null result is dropped once
						// a list exists, so a failing pull-down keeps the old rows.
						if ((t != null && t.resultCode == 0) || !hasData()) {
							page = 1;
							// Before any data has loaded, a null result is stored as is, which makes
							// hasData false and shows the network error.
							resourceListResult = t;
						}
						updateView();
					}
				});
	}
	
	private void more() {
			AsyncHelper.getInstance().async(
					new Callable<ResourceListResult>() {

						@Override
						public ResourceListResult call() throws Exception {
							return resourceService
									.getChoiceResources(1,
											page + 1, -1);
						}
					}, new AsyncHelper.UIRunnable<ResourceListResult>() {
						@Override
						public void onPreExecute() {

						}
						@Override
						public void run(ResourceListResult t) {
							// A failed or null page leaves page and the list unchanged; updateView
							// still runs to end the pull-up indicator.
							if (t != null) {
								if (t.resultCode == 0) {
									page++;
									resourceListResult.data.addAll(t.data);
									// pageCount accumulates over pages while dataCount takes the
									// newest total, which is what hasMore compares.
									resourceListResult.pageCount += t.pageCount;
									resourceListResult.dataCount = t.dataCount;
								}
							}
							updateView();
						}
					});
	}
	
	private void updateView() {
		if (createView) {
			if (hasData()) {
				// The list is set before getItemIds is called below, so the sync states are read
				// for the rows just set.
				myAdapter.setResourceListResult(resourceListResult);
				myAdapter.notifyDataSetChanged();
				pullToRefreshListView.onRefreshComplete();
				// With nothing left to load, only pull-down stays enabled, so no further page is
				// requested.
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
				// Reached only while resourceListResult is null.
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
		// position counts one header row ahead of the data, so position 1 is the first item; both
		// callBack and the held list must be set.
		callBack.onpenDetail(resourceListResult.data.get(position-1).id);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Keeps async callbacks that arrive later away from the destroyed list view.
		createView = false;
	}

	@Override
	public void onDestroy() {
		// Removes both observers added in onCreate, so neither fires on a destroyed fragment.
		syncTaskHelper.unregisterDownloadObserver(downloadObserver);
		super.onDestroy();
		userService.unregisterLoginObserver(dataSetObserver);
	}
}
