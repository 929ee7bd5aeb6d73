/*
 * Shows one category's courseware as a paged pull-to-refresh list and marks each item with its
 * download state from ResourceService. refresh reloads page 1 and replaces resourceListResult, and
 * more fetches page+1 and appends it. Both run the request through AsyncHelper and end in
 * updateView, which only touches views once onActivityCreated has set createView. A login observer
 * triggers refresh and a download observer re-reads sync state; both are registered in onCreate
 * and removed in onDestroy. A search menu sits in the title bar while the view exists.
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
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.ValtezaConfig;
import com.valteza.activity.ContainerActivity;
import com.valteza.activity.CoursewareSearchActivity;
import com.valteza.adapter.ChoiceCoursewaresAdapter2;
import com.valteza.api.bean.resource.ResourceListResult;
import com.valteza.callback.CourseCallBack;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.sync.SyncTaskInfo;
import com.valteza.comm.test.activity.i.SyncTaskHelper;
import com.valteza.comm.test.activity.i.TitleBar;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.service.ResourceService;
import com.valteza.service.UserService;
import com.valteza.service.impl.AbstractResourceService;
import com.valteza.service.impl.AbstractUserService;
import com.valteza.tools.OpenActivityHelper;
import com.valteza.worklearn.R;

import java.util.concurrent.Callable;

public class CoursewareFragment extends ProgressFragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener{
	
	PullToRefreshListView pullToRefreshListView;
	ChoiceCoursewaresAdapter2 myAdapter;
	private SyncTaskHelper syncTaskHelper;
	private DataSetObserver downloadObserver;
	ResourceService resourceService;
	int page = 1;
	ResourceListResult resourceListResult;
	CourseCallBack.OpenDetail callBack;
	private TitleBar titleBar;
	private View rightMenu;
	private UserService userService;
	private boolean createView = false;
	/**
	 * Any login change reloads the list from page 1.
	 */
	DataSetObserver dataSetObserver = new DataSetObserver() {
		public void onChanged() {
			super.onChanged(); refresh();
		}
	};
	private static final String CATEGORYID = "categoryId";

	/**
	 * CoursewareFragment - 创建一个CoursewareFragment
	 * 
	 * @param categoryId 某课程ID
	 */
	public static Fragment newFragment(int categoryId) {
		CoursewareFragment resourceFragment = new CoursewareFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(CATEGORYID, categoryId);
		resourceFragment.setArguments(bundle);
		return resourceFragment;
	}

	/**
	 * Reads the argument stored by newFragment and falls back to 0 when the key is absent.
	 */
	private int getCategoryId() {
		return getArguments().getInt(CATEGORYID, 0);
	}

	/**
	 * The parent fragment takes priority over the activity, and callBack stays null if neither
	 * implements OpenDetail.
	 */
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Fragment parentFragment = getParentFragment();
		if (parentFragment != null && parentFragment instanceof CourseCallBack.OpenDetail) {
			callBack = (CourseCallBack.OpenDetail) parentFragment;
		}
		if (callBack == null && getActivity() instanceof CourseCallBack.OpenDetail) {
			callBack = (CourseCallBack.OpenDetail) getActivity();
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleBar = (TitleBar) getActivity().getSystemService("titlebar_service");
		resourceService = AbstractResourceService.newInstance_2(getActivity());
		userService = AbstractUserService.newInstance(getActivity());
		userService.registerLoginObserver(dataSetObserver);
		// startActivity plays item pos from the destination path of its sync task. download queues
		// the item's id with a path made from the courseware download directory, the "{resName}"
		// placeholder and the video suffix.
		myAdapter = new ChoiceCoursewaresAdapter2(getActivity(), true) {

			@Override
			public void startActivity(SyncTaskInfo syncTaskInfo, int pos) {
				// Indexes resourceListResult.data by adapter position, so the adapter's rows must
				// follow that list's order.
				OpenActivityHelper.playVideo(CoursewareFragment.this.getActivity(), resourceListResult.data.get(pos).name, resourceService.getResParamBean(syncTaskInfo).getDestPath(),
						resourceListResult.data.get(pos).id);
			}

			@Override
			public void download(int pos) {
				resourceService.download((int) getItemId(pos), 1, ValtezaConfig.getInstance_2().getCoursewareDownloadPath() + "{resName}." + CoursewareFragment.this.getString(R.string.VideoSuffix),
						getItem(pos).name);
			}

			@Override
			public void setTitleDeleteState(String deleteState) {

			}
		};
		syncTaskHelper = (SyncTaskHelper) getActivity().getSystemService("synctask_service");
		// Re-queries sync state for every item id the adapter holds and redraws only while the
		// fragment is attached.
		downloadObserver = new DataSetObserver() {
			public void onChanged() {
				myAdapter.setSyncTaskInfos(resourceService.getSyncTaskInfo(myAdapter.getItemIds()));
				if (isAdded())
					myAdapter.notifyDataSetChanged();
			};
		};
		syncTaskHelper.registerDownloadObserver(downloadObserver);
		// Loading starts before any view exists; the result is stored, but updateView draws
		// nothing until createView is true.
		refresh();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		pullToRefreshListView = (PullToRefreshListView) inflater.inflate(R.layout.listview_coursescategory, container, false);
		ListView listView = pullToRefreshListView.getRefreshableView();
		listView.setHeaderDividersEnabled(true);
		listView.setFooterDividersEnabled(true);
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshListView.setOnItemClickListener(this);
		pullToRefreshListView.setOnRefreshListener(this);
		pullToRefreshListView.setAdapter(myAdapter);
		// 0 is ListView.CHOICE_MODE_NONE, so rows are not kept checked.
		pullToRefreshListView.getRefreshableView().setChoiceMode(0);
		rightMenu = inflater.inflate(R.layout.right_menu_search, null);
		titleBar.addRightMenu(rightMenu);
		rightMenu.findViewById(R.id.coursewares_search).setOnClickListener(this);
		// Returns ProgressFragment's own container; the list is put into it in onActivityCreated.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(pullToRefreshListView);
		// From here updateView may change the views, until onDestroyView clears the flag.
		createView = true;
	}

	private boolean hasData() {
		return resourceListResult != null;
	}
	
	private boolean hasMore() {
		// more adds each response's pageCount, so this compares the count loaded so far with the
		// total. For example, with dataCount 45 and pageCount 20 after page 1, pull-up stays on;
		// after pages summing to 45 it goes off.
		return (resourceListResult != null) && (resourceListResult.dataCount > resourceListResult.pageCount);
	}
	
	public void refresh() {
		
		// The loading state appears only when nothing is loaded yet; otherwise the old list stays
		// visible during the reload.
		if (createView && !hasData()) {
			setContentEmpty(true); setContentShown(false);
		}
		AsyncHelper.getInstance().async(new Callable<ResourceListResult>() {
			public ResourceListResult call() throws Exception {
				// The third argument is the page number, which more sets to page+1.
				return resourceService.getResources(getCategoryId(), 1, 1, -1);
			}
		}, new AsyncHelper.UIRunnable<ResourceListResult>() {
			@Override
			public void run(ResourceListResult t) {
				// A successful refresh reloads page 1 and replaces the whole list, so paging
				// starts over from here.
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
			public ResourceListResult call() throws Exception {
				return resourceService.getResources(getCategoryId(), 1, page+1, -1);
			}
		}, new AsyncHelper.UIRunnable<ResourceListResult>() {
			@Override
			public void run(ResourceListResult t) {
				// On failure, page and the list stay unchanged, so the next pull-up retries the
				// same page.
				if (t != null && t.resultCode == 0) {
					page ++;
					resourceListResult.data.addAll(t.data);
					resourceListResult.pageCount += t.pageCount;
					// The total comes from the latest response, while the loaded count keeps
					// growing in pageCount.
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
				// Without access rights the host activity is finished after the toast, but the
				// rest of this method still runs.
				if(!resourceListResult.accessRight){
					Toast.makeText(getActivity(), getString(R.string.no_permissions), Toast.LENGTH_SHORT).show();
					getActivity().finish();
				}
				// An empty or missing data list swaps the pull-to-refresh list for a "no file"
				// placeholder view.
				if(resourceListResult.data == null || resourceListResult.data.size() <= 0){
					View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_category_null, null);
					TextView content = (TextView) view.findViewById(R.id.tv_null_content);
					content.setText(R.string.this_category_no_file);
					setContentView(view);
				} else if(resourceListResult != null && resourceListResult.data != null && resourceListResult.data.size() > 0) {
					setContentView(pullToRefreshListView);
					myAdapter.setResourceListResult(resourceListResult);
					myAdapter.notifyDataSetChanged();
					pullToRefreshListView.onRefreshComplete();
					// Pull-up loading is offered only while more items remain on the server.
					if (hasMore())
						pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
					else
						pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					// The page just added brings new item ids, so their sync state is fetched
					// again.
					myAdapter.setSyncTaskInfos(resourceService.getSyncTaskInfo(
							myAdapter.getItemIds()));
					myAdapter.notifyDataSetChanged();
				}
				// Runs for both the placeholder and the list, and clears the empty and loading
				// state.
				setContentEmpty(false); setContentShown(true);
			} else {
				// hasData is false only when no result was ever stored, such as after a failed
				// first load.
				setContentEmpty(true);setNetworkError(true);
			}
		}
	}
	
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		Intent intent = new Intent(getActivity(), ContainerActivity.class);
		intent.putExtra("className",CoursewareDetailFragment.class.getName());
		intent.putExtra("showHomeBtn", true);
		intent.putExtra("title", getString(R.string.courseware_detail));
		Bundle mBundle = new Bundle();
		// The position includes the pull-to-refresh header row, so position-1 indexes data.
		mBundle.putInt("coursewareId", resourceListResult.data.get(position-1).id);
		intent.putExtra("bundleExtra1", mBundle);
		startActivity(intent);
	}
	
	public void onPullDownToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		refresh();
	}
	
	/**
	 * Pull-up appends the next page, while pull-down reloads from page 1.
	 */
	public void onPullUpToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		more();
	}

	public void onDestroyView() {
		super.onDestroyView();
		// The menu is added again in each onCreateView, so it is removed with each view.
		createView = false;
		titleBar.removeRightMenu(rightMenu);
	}

	@Override
	public void onDestroy() {
		// Undoes both registrations from onCreate so neither observer fires after the fragment is
		// gone.
		userService.unregisterLoginObserver(dataSetObserver);
		syncTaskHelper.unregisterDownloadObserver(downloadObserver);
		super.onDestroy();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.coursewares_search:
			startActivity(new Intent(getActivity(), CoursewareSearchActivity.class));
			break;

		default:
			break;
		}
	}

}
