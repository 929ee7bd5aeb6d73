/*
 * Shows a paged, pull-to-refresh list of resources fetched with getChoiceResources kind 2. Each
 * row can be downloaded as a book and opened in a reader once downloaded, and taps go to an
 * OpenDetail callback found in onAttach. refresh loads page 1 and replaces the held
 * ResourceListResult, more fetches page + 1 and appends to it, and both finish in updateView,
 * which works only while createView is true. A download observer, registered in onCreate and
 * removed in onDestroy, re-reads sync states on each change. Unlike ChoiceCoursewaresFragment,
 * this list doesn't reload on login changes.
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
import com.valteza.adapter.ChoiceBooksAdapter;
import com.valteza.api.bean.resource.ResourceListResult;
import com.valteza.callback.CourseCallBack;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.sync.SyncTaskInfo;
import com.valteza.comm.test.activity.i.SyncTaskHelper;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.service.ResourceService;
import com.valteza.service.impl.AbstractResourceService;
import com.valteza.tools.OpenActivityHelper;
import com.valteza.worklearn.R;

import java.util.concurrent.Callable;

public class ChoicebooksFragment extends ProgressFragment implements
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
	private SyncTaskHelper syncTaskHelper;
	private DataSetObserver downloadObserver;
	private ResourceService resourceService;
	private PullToRefreshListView pullToRefreshListView;
	private ChoiceBooksAdapter myAdapter;
	/**
	 * Last page merged; more() asks for page + 1 and refresh() resets it to 1.
	 */
	private int page = 1;
	/**
	 * Set in onActivityCreated and cleared in onDestroyView; while false, async results leave the
	 * views alone.
	 */
	private boolean createView = false;
	private ResourceListResult resourceListResult;
	private CourseCallBack.OpenDetail callBack;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// The parent fragment is preferred, and the activity is used only when the parent doesn't
		// implement OpenDetail; otherwise callBack stays null.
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
	@Override
	public void onCreate(Bundle args) {
		super.onCreate(args);
		resourceService = AbstractResourceService.newInstance(getActivity());
		// Relies on the host activity returning a SyncTaskHelper for this service name.
		syncTaskHelper = (SyncTaskHelper) getActivity().getSystemService(
				"synctask_service");
		myAdapter = new ChoiceBooksAdapter(getActivity(), true) {
			@Override
			public void download(int position) {
				// The item id is narrowed to int; kind 2 plus the book download directory, the
				// literal {resName} token and the book suffix form the request.
				resourceService.download((int) getItemId(position),
						2,
						ValtezaConfig.getInstance().getBookDownloadPath()
								+ "{resName}." + getString(R.string.BookSuffix),
						getItem(position).name);

			}
			@Override
			public void startActivity(final SyncTaskInfo syncTaskInfo, int position) {
				// Takes the name from the held list at the raw adapter position and opens the file
				// at the finished task's destination path.
				OpenActivityHelper.readBook(getActivity(), resourceListResult.data.get(position).name,
						resourceService.getResParamBean(syncTaskInfo).getDestPath());
			}

		};
		downloadObserver = new DataSetObserver() {
			@Override
			public void onChanged() {
				// Each download change re-reads sync states for all adapter item ids, and the
				// redraw happens only while the fragment is added.
				myAdapter.setSyncTaskInfos(resourceService
						.getSyncTaskInfo(myAdapter.getItemIds()));
				if (isAdded()) {
					myAdapter.notifyDataSetChanged();
				}
			}
		};
		syncTaskHelper.registerDownloadObserver(downloadObserver);
		// The first load starts before the view exists, so createView is false and no loading
		// state is shown for it.
		refresh();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		pullToRefreshListView = (PullToRefreshListView) inflater.inflate(
				R.layout.listview_choicebooks, container, false);
		pullToRefreshListView.getRefreshableView().setFooterDividersEnabled(
				true);
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshListView.setOnItemClickListener(this);
		pullToRefreshListView.setOnRefreshListener(this);
		pullToRefreshListView.setAdapter(myAdapter);

		// The inflated list is installed later by setContentView in onActivityCreated.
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
	 * For example, a total of 12 with a first page of 10 leaves more, and after a page of 2 the
	 * summed count reaches 12, so pull-up is turned off.
	 */
	private boolean hasMore() {
		return resourceListResult != null
				&& resourceListResult.dataCount > resourceListResult.pageCount;
	}

	public void refresh() {
		super.refresh();
		// Only the first load, with no list held, hides the content behind the loading state.
		if (createView && !hasData()) {
			setContentEmpty(true);
			setContentShown(false);
		}
		AsyncHelper.getInstance().async(
				new Callable<ResourceListResult>() {

					@Override
					public ResourceListResult call() throws Exception {
						return resourceService.getChoiceResources(
								2, 1, -1);
					}
				}, new AsyncHelper.UIRunnable<ResourceListResult>() {
					@Override
					public void onPreExecute() {
						
					}
					@Override
					public void run(ResourceListResult t) {
						// Accepts a successful result, or any result while nothing is held, so a
						// failed non-null result can become the first list while a null one leaves
						// hasData false.
						if ((t != null && t.resultCode == 0) || !hasData()) {
							page = 1;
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
						return resourceService.getChoiceResources(
								2, page + 1, -1);
					}
				}, new AsyncHelper.UIRunnable<ResourceListResult>() {
					@Override
					public void onPreExecute() {
					
					}
					@Override
					public void run(ResourceListResult t) {
						// On a failed or null page nothing is merged and page stays the same;
						// updateView still ends the pull-up indicator.
						if (t != null) {
							if (t.resultCode == 0) {
								page++;
								resourceListResult.data.addAll(t.data);
								resourceListResult.pageCount += t.pageCount;
								// dataCount is replaced with the latest total while pageCount
								// keeps accumulating.
								resourceListResult.dataCount =  t.dataCount;
							}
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
				// Pull-up stays enabled only while hasMore reports rows beyond those loaded.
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
		// Subtracts one header row from the list position; the held list and callBack must both be
		// set.
		callBack.onpenDetail(resourceListResult.data.get(position-1).id);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops later async results from touching the destroyed views.
		createView = false;
	}

	@Override
	public void onDestroy() {
		// Unregisters the download observer added in onCreate.
		syncTaskHelper.unregisterDownloadObserver(downloadObserver);
		super.onDestroy();
	}

}
