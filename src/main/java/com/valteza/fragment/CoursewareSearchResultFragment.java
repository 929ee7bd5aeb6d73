/*
 * Shows search results for a keyword passed in the fragment arguments as a paged, pull-to-refresh
 * courseware list, with a header that reports the number of results. onCreate builds the adapter,
 * registers a download observer and starts the search. onActivityCreated installs the list and
 * sets createView. refresh loads page 1 and more appends later pages, each ending in updateView. A
 * non-empty result saves the keyword through the search service, and a total of zero replaces the
 * list with a no-result view whose text closes the activity when tapped.
 */
package com.valteza.fragment;

import android.app.Activity;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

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
import com.valteza.service.impl.AbstractResourceService;
import com.valteza.service.impl.AbstractSearchService;
import com.valteza.tools.OpenActivityHelper;
import com.valteza.worklearn.R;

import java.util.concurrent.Callable;

public class CoursewareSearchResultFragment extends ProgressFragment implements
		AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView> {
	// InstanceVar
	private static final String KEY = "key";
	private ResourceService resourceService;
	private SyncTaskHelper syncTaskHelper;
	private DataSetObserver downloadObserver;
	private CourseCallBack.OpenDetail callBack;
	private PullToRefreshListView pullToRefreshListView;
	private ChoiceCoursewaresAdapter2 myAdapter;
	private int page = 1;
	private ResourceListResult resourceListResult;
	private boolean createView = false;
	private TextView tv_result;
	private View headerView;
	/**
	 * Set once a search reports a total of zero; updateView then shows the no-result view instead
	 * of the list.
	 */
	private boolean dataIsNull = false;

	/**
	 * Stores the keyword under KEY in the arguments, which Android keeps when it recreates the
	 * fragment, and getKey reads it back.
	 */
	public static Fragment getInstance(String key) {
		CoursewareSearchResultFragment fragment = new CoursewareSearchResultFragment();
		Bundle mBundle = new Bundle();
		mBundle.putString(KEY, key);
		fragment.setArguments(mBundle);
		return fragment;
	}

	private String getKey() {
		// Returns an empty string when no arguments were set; if arguments exist without a KEY
		// entry, Bundle.getString gives null.
		return getArguments() == null ? "" : getArguments().getString(KEY);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The parent fragment is preferred as the detail callback, and the activity is the
		// fallback; callBack stays null if neither implements OpenDetail.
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
		myAdapter = new ChoiceCoursewaresAdapter2(getActivity(), true) {
			@Override
			public void download(int position) {
				// Downloads with the id narrowed to int, a constant 1, a path of the configured
				// courseware directory plus the literal text {resName}. and the video suffix, and
				// the item's name.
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
			// Reloads the task infos for the adapter's item ids whenever downloads change, and
			// redraws only while the fragment is attached.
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
				R.layout.listview_choicecoursewares, container, false);
		headerView = inflater.inflate(R.layout.search_fragment_top,
				null);

		// The result section and count view of the search header are made visible, and tv_result
		// is kept so updateView can write the total into it.
		headerView.findViewById(R.id.llyt_search_result).setVisibility(
				View.VISIBLE);
		TextView tv_search_result = (TextView) headerView
				.findViewById(R.id.tv_search_result_book);
		tv_search_result.setText(getString(R.string.search_result));
		tv_result = (TextView) headerView
				.findViewById(R.id.tv_search_result);
		tv_result.setVisibility(View.VISIBLE);

		ListView listView = pullToRefreshListView.getRefreshableView();
		listView.setFooterDividersEnabled(true);
		listView.addHeaderView(headerView);
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshListView.setOnItemClickListener(this);
		pullToRefreshListView.setOnRefreshListener(this);
		pullToRefreshListView.setAdapter(myAdapter);
		pullToRefreshListView.getRefreshableView().setChoiceMode(
				ListView.CHOICE_MODE_NONE);

		// The list is installed later by onActivityCreated through setContentView, not returned
		// here.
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
	 * Compares the total with the summed pageCount of the loaded pages. For example, with a total
	 * of 25 and pages of 10, loading continues at 10 and 20 and stops at 25.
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
						// Searches page 1 for the current keyword; the other arguments are fixed
						// constants.
						return resourceService.search(getKey(), 1, 1, -1);
					}
				},
				new AsyncHelper.UIRunnable<ResourceListResult>() {
					@Override
					public void run(ResourceListResult t) {
						// A successful response replaces the held one. While nothing is held yet,
						// a non-null response is stored even with a nonzero resultCode, so hasData
						// becomes true after the first reply.
						if ((t != null && t.resultCode == 0) || !hasData()) {
							page = 1;
							resourceListResult = t;
						}
						// Only a response with at least one row records the keyword through
						// AbstractSearchService.save.
						if (t != null && t.data.size() > 0) {
							AbstractSearchService
									.newInstance(getActivity()).save(
											1,
											getKey());

						}
						// A total of 0 sets dataIsNull, which updateView checks before it binds
						// the list.
						if (t != null && t.dataCount == 0) {
							dataIsNull = true;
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
				// Requests the page after the last one loaded; page advances only on success, so a
				// failed pull-up retries the same page.
				return resourceService.search(getKey(), 1, page + 1, -1);
			}
		}, new AsyncHelper.UIRunnable<ResourceListResult>() {
			@Override
			public void run(ResourceListResult t) {
				if (t != null && t.resultCode == 0) {
					page++;
					// Appends the new rows and adds their pageCount to the running sum that
					// hasMore compares with the latest total.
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
				// With dataIsNull set, the list is replaced by an inflated no-result view. Its
				// text is rendered from HTML with an enlarged, colored phrase, and tapping it
				// finishes the hosting activity.
				if (dataIsNull) {

					View view_data_null = LayoutInflater.from(getActivity())
							.inflate(R.layout.layout_search_data_null,
									null);
					TextView tView = (TextView) view_data_null
							.findViewById(R.id.tv_book_search_null);
					tView.setText(Html
							.fromHtml("你所搜的课件没有找到，去<big><font color='#109D59'>课件书城 </font></big>看看吧！"));
					tView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							switch (v.getId()) {
							case R.id.tv_book_search_null:
								getActivity().finish();
								break;

							default:
								break;
							}

						}
					});
					setContentView(view_data_null);

				} else {
					myAdapter.setResourceListResult(resourceListResult);
					// The header shows the total from dataCount, not the number of rows loaded;
					// for example, 25 matches show 25 even when only the first page is listed.
					tv_result
							.setText(Html
									.fromHtml("共有<big><font color='#109D59'>"
											+ resourceListResult.dataCount
											+ "</font></big>条搜索结果..."));
					myAdapter.notifyDataSetChanged();
					// Marks the adapter as showing search results and passes it the keyword on
					// every update.
					myAdapter.setSearch(true);
					myAdapter.setKey(getKey());
					pullToRefreshListView.onRefreshComplete();
					// Pull-up stays enabled only while hasMore is true; otherwise only pull-down
					// refresh remains.
					if (hasMore()) {
						pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
					} else {
						pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
					myAdapter.setSyncTaskInfos(resourceService
							.getSyncTaskInfo(myAdapter.getItemIds()));
					myAdapter.notifyDataSetChanged();

				}
				// Runs in both branches, so the no-result view is shown as content rather than as
				// the empty state.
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
		// Subtracts the header count, so position 1 with one header maps to data index 0, and a
		// click on the header is ignored.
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
		// Removes the observer registered in onCreate before the fragment is destroyed.
		syncTaskHelper.unregisterDownloadObserver(downloadObserver);
		super.onDestroy();
	}

}
