/*
 * Shows a ranked, paged list of coursewares with a download state for each row, and opens the
 * detail of a tapped item through a callback taken from the parent fragment or the activity.
 * refresh fetches page 1 on a background thread and replaces resourceListResult, while more
 * fetches the next page and merges it. Both then call updateView on the UI thread, which changes
 * views only while createView is true. Two observers keep the list current: a login observer
 * reloads from page 1, and a download observer re-reads the sync state for the shown item ids.
 * Both are registered in onCreate and unregistered in onDestroy.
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

public class RankingCoursewaresFragment extends ProgressFragment implements AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView> {
	private SyncTaskHelper syncTaskHelper;
	private DataSetObserver downloadObserver;

	private ResourceService resourceService;
	private UserService userService;
	private ChoiceCoursewaresAdapter2 myAdapter;
	private PullToRefreshListView pullToRefreshListView;

	/**
	 * Accumulated result of all loaded pages; null until a response is stored, which is what
	 * hasData tests.
	 */
	private ResourceListResult resourceListResult;
	private int page = 1;
	private boolean createView = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The parent fragment takes precedence over the activity as the detail callback; if
		// neither implements CourseCallBack.OpenDetail, callBack stays null.
		Fragment fragment = getParentFragment();
		if (fragment != null && fragment instanceof CourseCallBack.OpenDetail) {
			callBack = (CourseCallBack.OpenDetail) fragment;
		}

		if (callBack == null && getActivity() instanceof CourseCallBack.OpenDetail) {
			callBack = (CourseCallBack.OpenDetail) getActivity();
		}
	}

	/**
	 * 打开明细
	 */
	private CourseCallBack.OpenDetail callBack;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resourceService = AbstractResourceService.newInstance_2(getActivity());
		userService = AbstractUserService.newInstance(getActivity());
		// dataSetObserver is a field initialized at construction, so it already exists here; from
		// now until onDestroy, any login change calls refresh.
		userService.registerLoginObserver(dataSetObserver);
		myAdapter = new ChoiceCoursewaresAdapter2(getActivity(), false) {

			@Override
			public void download(int position) {
				// The target path is the configured courseware folder plus a {resName} placeholder
				// and the video suffix; the item name is passed alongside it.
				resourceService.download((int) getItemId(position), 1, ValtezaConfig.getInstance_2().getCoursewareDownloadPath() + "{resName}."
						+ getString(R.string.VideoSuffix), getItem(position).name);

			}

			@Override
			public void setTitleDeleteState(String folderName) {
			}

			@Override
			public void startActivity(SyncTaskInfo syncTaskInfo, int position) {
				// Name and id are read from resourceListResult at the adapter position, so the
				// adapter positions must line up with that list.
				OpenActivityHelper.playVideo(getActivity(), resourceListResult.data.get(position).name, resourceService.getResParamBean(syncTaskInfo)
						.getDestPath(), resourceListResult.data.get(position).id);
			}

		};
		syncTaskHelper = (SyncTaskHelper) getActivity().getSystemService("synctask_service");
		// Re-reads the sync state for the adapter's current item ids whenever a download changes,
		// and skips the redraw while the fragment is not attached.
		downloadObserver = new DataSetObserver() {
			@Override
			public void onChanged() {
				myAdapter.setSyncTaskInfos(resourceService.getSyncTaskInfo(myAdapter.getItemIds()));
				if (isAdded())
					myAdapter.notifyDataSetChanged();
			}

		};
		syncTaskHelper.registerDownloadObserver(downloadObserver);
		refresh();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		pullToRefreshListView = (PullToRefreshListView) inflater.inflate(R.layout.listview_choicecoursewares, container, false);
		pullToRefreshListView.getRefreshableView().setFooterDividersEnabled(true);
		// Starts in BOTH; updateView narrows this to PULL_FROM_START once hasMore turns false.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshListView.setOnItemClickListener(this);
		pullToRefreshListView.setOnRefreshListener(this);
		pullToRefreshListView.setAdapter(myAdapter);
		pullToRefreshListView.getRefreshableView().setChoiceMode(ListView.CHOICE_MODE_NONE);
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

	private boolean hasMore() {
		// E.g. dataCount 30 with pageCount 20 after one page gives 30 > 20, so pull-up stays on;
		// after more adds a page with pageCount 10, 30 > 30 fails.
		return resourceListResult != null && (resourceListResult.dataCount > resourceListResult.pageCount);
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
				// Always requests page 1; the other arguments match those that more sends.
				return resourceService.getSortResources(1, 1, -1);
			}
		}, new AsyncHelper.UIRunnable<ResourceListResult>() {

			@Override
			public void onPreExecute() {
			}

			@Override
			public void run(ResourceListResult t) {
				// A failed result is stored only while nothing has loaded; a null result then
				// makes updateView show the network error state.
				if ((t != null && t.resultCode == 0) || !hasData()) {
					page = 1;
					resourceListResult = t;
				}
				updateView();
			}

		});
	}

	private void more() {
		AsyncHelper.getInstance().async(new Callable<ResourceListResult>() {
			@Override
			public ResourceListResult call() throws Exception {
				// Asks for the page after the last merged one; page advances only when that
				// response succeeds.
				return resourceService.getSortResources(1, page + 1, -1);
			}
		}, new AsyncHelper.UIRunnable<ResourceListResult>() {

			@Override
			public void onPreExecute() {
			}

			@Override
			public void run(ResourceListResult t) {
				if (t != null && t.resultCode == 0) {
					page++;
					// Merges into the existing result: new rows are appended, page counts are
					// summed and the latest total is kept.
					resourceListResult.data.addAll(t.data);
					resourceListResult.pageCount += t.pageCount;
					resourceListResult.dataCount = t.dataCount;
				}
				updateView();
			}

		});
	}

	private void updateView() {
		if (createView) {
			if (hasData()) {
				myAdapter.setResourceListResult(resourceListResult);
				myAdapter.notifyDataSetChanged();
				pullToRefreshListView.onRefreshComplete();
				if (hasMore()) {
					pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				} else {
					pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
				// Sync info is fetched again for the current item ids after every load, so rows
				// added by refresh or more also show their download state.
				myAdapter.setSyncTaskInfos(resourceService.getSyncTaskInfo(myAdapter.getItemIds()));
				myAdapter.notifyDataSetChanged();
				myAdapter.notifyDataSetChanged();
				setContentEmpty(false);
				setContentShown(true);
			} else {
				// Reached while resourceListResult is null, either before any response or after a
				// null response was stored while nothing had loaded.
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
		// The click position minus one indexes resourceListResult.data, treating one leading row
		// as not being an item; the id goes to the callback found in onAttach.
		callBack.onpenDetail(resourceListResult.data.get(position - 1).id);
	}

	/**
	 * Kept as a field so that onDestroy unregisters the same instance that onCreate registered.
	 */
	DataSetObserver dataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			super.onChanged();
			refresh();
		}
	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing the flag stops updateView from touching released views when a load finishes
		// later, while the loaded data stays for the next view.
		createView = false;
	}

	@Override
	public void onDestroy() {
		// Mirrors the registrations in onCreate, so neither observer calls refresh or touches the
		// adapter after the fragment is destroyed.
		userService.unregisterLoginObserver(dataSetObserver);
		syncTaskHelper.unregisterDownloadObserver(downloadObserver);
		super.onDestroy();
	}

}
