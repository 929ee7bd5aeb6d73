/*
 * Shows one category's books in a paged pull-to-refresh list where each book can be downloaded or
 * opened, and opens a detail screen on click or a search screen from the title bar. Loading starts
 * in onCreate, before any view exists: refresh fetches page 1, more fetches the next page and
 * appends it, and both end in updateView. The createView flag keeps view work out until
 * onActivityCreated, which then shows any result that already arrived. A download observer on the
 * sync task helper keeps per-item download state current from onCreate until onDestroy.
 */
package com.valteza.fragment;

import android.app.Activity;
import android.content.Intent;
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
import com.valteza.activity.BookSearchActivity;
import com.valteza.activity.ContainerActivity;
import com.valteza.adapter.ChoiceBooksAdapter;
import com.valteza.api.bean.resource.ResourceListResult;
import com.valteza.callback.CourseCallBack;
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

public class BookFragment extends ProgressFragment implements AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener {

	/**
	 * Argument key read by getCategoryId; a missing entry yields category 0.
	 */
	private static final String CATEGORYID = "categoryId";
	private TitleBar titleBar;
	ResourceService resourceService;
	CourseCallBack.OpenDetail callBack;
	PullToRefreshListView pullToRefreshListView;
	/**
	 * Last page merged into resourceListResult; refresh resets it to 1 and only a successful more
	 * advances it.
	 */
	int page = 1;
	ChoiceBooksAdapter myAdapter;
	ResourceListResult resourceListResult;
	private View rightMenu;
	private SyncTaskHelper syncTaskHelper;
	private DataSetObserver downloadObserver;
	/**
	 * True only between onActivityCreated and onDestroyView, so async results arriving without a
	 * view touch no widgets.
	 */
	private boolean createView=false;

	/**
	 * Needs an arguments bundle set on the fragment; getArguments returns null otherwise.
	 */
	private int getCategoryId() {
		return getArguments().getInt(CATEGORYID, 0);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A parent fragment that implements OpenDetail takes priority; the activity is used only
		// if no parent provides it.
		Fragment parentFragment = getParentFragment();
		if (parentFragment != null && parentFragment instanceof CourseCallBack.OpenDetail) {
			callBack = (CourseCallBack.OpenDetail) parentFragment;
		}
		if (callBack == null && getActivity() instanceof CourseCallBack.OpenDetail) {
			callBack = (CourseCallBack.OpenDetail) getActivity();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both helpers come from the host activity's getSystemService under custom names, so the
		// host must supply them.
		titleBar = (TitleBar) getActivity().getSystemService("titlebar_service");
		resourceService=AbstractResourceService.newInstance(getActivity());
		syncTaskHelper = (SyncTaskHelper) getActivity().getSystemService("synctask_service");
		myAdapter = new ChoiceBooksAdapter(getActivity(), true) {
			@Override
			public void download(int position) {
				// The path is a template whose {resName} placeholder and book suffix are passed on
				// to the service, together with the item's name.
				resourceService.download((int) getItemId(position), 2,
						ValtezaConfig.getInstance().getBookDownloadPath() + "{resName}." + getString(R.string.BookSuffix),
						getItem(position).name);
			}
			@Override
			public void startActivity(SyncTaskInfo syncTaskInfo, int position) {
				// Opens the reader on the file path the service derives from this item's sync
				// task.
				OpenActivityHelper.readBook(getActivity(), resourceListResult.data.get(position).name, resourceService.getResParamBean(syncTaskInfo).getDestPath());
			}
		};
		// Re-reads sync state for all current item ids on each download change; it can fire while
		// detached, so the list is redrawn only when added.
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
		// Starts loading before the view exists; the result is held until onActivityCreated can
		// show it.
		refresh();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		pullToRefreshListView = (PullToRefreshListView) inflater.inflate(R.layout.listview_choicebooks, container, false);
		ListView listView = pullToRefreshListView.getRefreshableView();
		listView.setHeaderDividersEnabled(true);
		listView.setFooterDividersEnabled(true);
		// Starts with pull-up enabled; updateView narrows this to PULL_FROM_START once no pages
		// remain.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshListView.setOnItemClickListener(this);
		pullToRefreshListView.setOnRefreshListener(this);
		pullToRefreshListView.setAdapter(myAdapter);
		rightMenu = inflater.inflate(R.layout.right_menu_search, null);
		titleBar.addRightMenu(rightMenu);
		rightMenu.findViewById(R.id.coursewares_search).setOnClickListener(
				this);
		// The base class supplies the returned view; the list is placed into it by setContentView
		// in onActivityCreated.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(pullToRefreshListView);
		createView = true;
		// Shows data that finished loading between onCreate and view creation.
		if (hasData()) {
			updateView();
		}
	}
	
	private boolean hasData() {
		return resourceListResult != null;
	}

	private boolean hasMore() {
		// pageCount is summed in more(), so with dataCount 25 and pages reporting 10, 10 and 5 the
		// sum reaches 25 and pull-up stops.
		return resourceListResult != null && resourceListResult.dataCount > resourceListResult.pageCount;
	}

	@Override
	public void refresh() {
		// The progress state appears only when nothing is loaded; an existing list stays visible
		// during a reload.
		if (createView && !this.hasData()) {
			this.setContentEmpty(true);
			this.setContentShown(false);
		}
		AsyncHelper.getInstance().async(new Callable<ResourceListResult>() {
			@Override
			public ResourceListResult call() throws Exception {
				return resourceService.getResources(getCategoryId(), 2, 1, -1);
			}
		}, new AsyncHelper.UIRunnable<ResourceListResult>() {

			@Override
			public void run(ResourceListResult t) {
				// A successful pull-down reload replaces all loaded pages, so paging restarts from
				// the first page.
				if ((t != null && t.resultCode == 0) || !hasData()) {
					// The condition also stores a failed or null result when nothing is loaded
					// yet, so updateView can show the error state; a failure after data exists
					// keeps the old list.
					page=1;
					resourceListResult=t;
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
				return resourceService.getResources(getCategoryId(), 2, page + 1, -1);
			}
		}, new AsyncHelper.UIRunnable<ResourceListResult>() {

			@Override
			public void run(ResourceListResult t) {
				// A failed page merges nothing, but updateView still runs to end the pull
				// indicator.
				if (t != null && t.resultCode == 0) {
					page++;
					// Pull-up is only enabled when hasMore is true, which requires
					// resourceListResult to exist before anything is appended here.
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

	/**
	 * Does nothing without a view; otherwise it either binds the data and sets the pull mode, or
	 * shows the empty and network-error state.
	 */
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
				// Sync state is fetched after the adapter holds the new items, because getItemIds
				// reads from them.
				myAdapter.setSyncTaskInfos(resourceService.getSyncTaskInfo(myAdapter.getItemIds()));
				myAdapter.notifyDataSetChanged();
				this.setContentEmpty(false);
				this.setContentShown(true);
			} else {
				pullToRefreshListView.onRefreshComplete();
				this.setContentEmpty(true);
				this.setNetworkError(true);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Click positions are offset by one from the data list, hence position-1.
		int resourceId = resourceListResult.data.get(position-1).id;
		Intent intent = new Intent(getActivity(), ContainerActivity.class);
		// ContainerActivity hosts the fragment named by className; the book id travels as
		// coursewareId inside bundleExtra1.
		intent.putExtra("className", BookDetailFragment.class.getName());
		intent.putExtra("showHomeBtn", true);
		intent.putExtra("title", getString(R.string.book_detail));
		Bundle mBundle = new Bundle();
		mBundle.putInt("coursewareId", resourceId);
		intent.putExtra("bundleExtra1", mBundle);
		startActivity(intent);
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
	public void onDestroyView() {
		super.onDestroyView();
		createView=false;
		// The search menu is tied to the view and is added again in the next onCreateView.
		titleBar.removeRightMenu(rightMenu);
	}

	@Override
	public void onDestroy() {
		// Matches the registration in onCreate, so the observer stops calling into this fragment.
		syncTaskHelper.unregisterDownloadObserver(downloadObserver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.coursewares_search:
			startActivity(new Intent(getActivity(), BookSearchActivity.class));
			break;
		}

	}
}
