/*
 * Runs a book search for the key given to getInstance and shows the hits in a pull-to-refresh
 * list, merging download state from the sync task service into each row. A header above the list
 * shows the total count. The search starts in onCreate. Results are stored in resourceListResult
 * and drawn by updateView only while createView, set in onActivityCreated and cleared in
 * onDestroyView, says the view exists. Pull-down repeats the first page through refresh and
 * pull-up appends pages through more. A successful search is also recorded through the resource
 * and search services, and a zero-hit answer swaps the list for a not-found view whose text closes
 * the activity.
 */
package com.valteza.fragment;

import android.app.Activity;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.ValtezaConfig;
import com.valteza.adapter.ChoiceBooksAdapter;
import com.valteza.api.bean.resource.ResourceListResult;
import com.valteza.callback.CourseCallBack;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.net.AsyncHelper.UIRunnable;
import com.valteza.comm.sync.SyncTaskInfo;
import com.valteza.comm.test.activity.i.SyncTaskHelper;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.service.impl.AbstractResourceService;
import com.valteza.service.impl.AbstractSearchService;
import com.valteza.tools.OpenActivityHelper;
import com.valteza.worklearn.R;

import java.util.concurrent.Callable;

public class BookSearchResultFragment extends ProgressFragment implements OnItemClickListener,
        OnRefreshListener2<ListView> {

    /**
     * Argument key under which getInstance stores the search text and getKey reads it back.
     */
    private static final String KEY = "key";
    private PullToRefreshListView pullToRefreshListView;
    private AbstractResourceService resourceService;
    /**
     * Null until the first search returns; more() appends further pages into this same object.
     */
    private ResourceListResult resourceListResult;
    private ChoiceBooksAdapter myAdapter;
    private SyncTaskHelper syncTaskHelper;
    private DataSetObserver downloadObserver;
    /**
     * Header text view that updateView fills with the total hit count.
     */
    private TextView tv_result;
    /**
     * Last page loaded: more() requests page + 1 and increments only on success, so a failed
     * pull-up retries the same page.
     */
    private int page = 1;
    private View headerView;
    /**
     * True only between onActivityCreated and onDestroyView; async results consult it through
     * updateView before touching views.
     */
    private boolean createView = false;
    /**
     * Set by refresh when the server reports a dataCount of 0; updateView then shows the not-found
     * layout instead of the list.
     */
    private boolean dataIsNull = false;
    /**
     * Used by onItemClick without a null check, so the parent fragment or the activity must
     * implement OpenDetail.
     */
    private CourseCallBack.OpenDetail callBack;

    /**
     * The key travels in the arguments bundle, so getKey returns it for every search and paging
     * request made by this instance.
     */
    public static Fragment getInstance(String key) {
        Fragment fragment = new BookSearchResultFragment();
        Bundle mBundle = new Bundle();
        mBundle.putString(KEY, key);
        fragment.setArguments(mBundle);
        return fragment;
    }

    private String getKey() {
        // Falls back to an empty key when the fragment was created without arguments.
        return getArguments() == null ? "" : getArguments().getString(KEY);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A parent fragment implementing OpenDetail takes precedence; the activity is used only
        // when the parent does not provide one.
        Fragment parent = getParentFragment();
        if (parent != null && parent instanceof CourseCallBack.OpenDetail) {
            callBack = (CourseCallBack.OpenDetail) parent;
        }
        if (callBack == null && getActivity() instanceof CourseCallBack.OpenDetail) {
            callBack = (CourseCallBack.OpenDetail) getActivity();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resourceService = AbstractResourceService.newInstance_2(getActivity());
        // Looked up through the activity's getSystemService under the custom name
        // synctask_service, so the host must return a SyncTaskHelper for it.
        syncTaskHelper = (SyncTaskHelper) getActivity().getSystemService("synctask_service");
        myAdapter = new ChoiceBooksAdapter(getActivity(), true) {
            @Override
            public void download(int position) {
                // Queues a type-2 download for the row's id into the book download directory, with
                // the literal text {resName}. and the book suffix appended, plus the row's name.
                resourceService.download((int) getItemId(position), 2, ValtezaConfig.getInstance_2().getBookDownloadPath()
                        + "{resName}." + getString(R.string.BookSuffix), getItem(position).name);
            }
            
            @Override
            public void startActivity(SyncTaskInfo syncTaskInfo, int position) {
                // Opens the reader for a downloaded row, using the title from the loaded list and
                // the file path from the sync task's parameters.
                OpenActivityHelper.readBook(getActivity(), resourceListResult.data.get(position).name,
                        resourceService.getResParamBean(syncTaskInfo).getDestPath());
            }
        };

        // 下载状态变化时刷新列表中的下载信息
        downloadObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                // Recomputes download info for all adapter rows on every change, but redraws only
                // while attached, since the observer lives from onCreate until onDestroy.
                myAdapter.setSyncTaskInfos(resourceService.getSyncTaskInfo(myAdapter.getItemIds()));
                if (isAdded()) {
                    myAdapter.notifyDataSetChanged();
                }
            }
        };
        // Paired with unregisterDownloadObserver in onDestroy.
        syncTaskHelper.registerDownloadObserver(downloadObserver);

        // Starts the search on creation. Results that arrive before the view exists are stored and
        // drawn in onActivityCreated.
        refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pullToRefreshListView = (PullToRefreshListView) inflater.inflate(R.layout.listview_choicebooks, container, false);
        headerView = inflater.inflate(R.layout.search_fragment_top, null);
        // Reveals the result section of the shared search header layout; tv_result keeps a
        // reference for the hit count written in updateView.
        headerView.findViewById(R.id.llyt_search_result).setVisibility(View.VISIBLE);
        TextView tv_search_result = (TextView) headerView.findViewById(R.id.tv_search_result_book);
        tv_search_result.setText(getString(R.string.search_result));
        tv_result = (TextView) headerView.findViewById(R.id.tv_search_result);
        tv_result.setVisibility(View.VISIBLE);
        ListView listView = pullToRefreshListView.getRefreshableView();
        listView.setFooterDividersEnabled(true);
        // Added before setAdapter, as ListView requires on older platform versions; it shifts item
        // positions by one, which onItemClick corrects.
        listView.addHeaderView(headerView);

        pullToRefreshListView.setMode(Mode.BOTH);
        pullToRefreshListView.setOnItemClickListener(this);
        pullToRefreshListView.setOnRefreshListener(this);
        pullToRefreshListView.setAdapter(myAdapter);

        // The list is installed later by onActivityCreated through setContentView, not returned
        // here.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(pullToRefreshListView);
        createView = true;
        // Draws a search result that finished before the view existed.
        if (hasData()) {
            updateView();
        }
    }

    private boolean hasData() {
        return resourceListResult != null;
    }

    private boolean hasMore() {
        // more() sums pageCount over loaded pages; dataCount is the server total. Example: 42 hits
        // with 20 loaded gives true; after pages adding 20 and 2, 42 > 42 is false and pull-up is
        // turned off.
        return resourceListResult != null && resourceListResult.dataCount > resourceListResult.pageCount;
    }

    @Override
    public void refresh() {
        super.refresh();
        // The loading state is shown only when nothing is on screen yet; a pull-down over existing
        // results keeps them visible.
        if (createView && !hasData()) {
            setContentEmpty(true);
            setContentShown(false);
        }

        AsyncHelper.getInstance().async(new Callable<ResourceListResult>() {

            @Override
            public ResourceListResult call() throws Exception {
                // Always the first page of type-2 results for the current key.
                return resourceService.search(getKey(), 2, 1, -1);
            }
        }, new UIRunnable<ResourceListResult>() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public void run(ResourceListResult t) {
                // A failed search keeps a loaded list; with nothing loaded yet, the result is
                // stored even when it failed or is null.
                if ((t != null && t.resultCode == 0) || !hasData()) {
                    page = 1;
                    resourceListResult = t;
                }
                if (t != null && t.resultCode == 0) {// 能获取到数据
                    // Records a BOOKS_SEARCH operation only for a successful response.
                    resourceService.saveUserOperate("BOOKS_SEARCH");
                }
                if (t != null && t.data.size() > 0) {
                    // The key is saved through the search service with type 2 only when the
                    // response carries at least one item.
                    AbstractSearchService.newInstance_2(getActivity()).save(2, getKey());
                }
                if (t != null && t.dataCount == 0) {
                    dataIsNull = true;
                }
                updateView();
            }
        });
    }

    private void more() {
        AsyncHelper.getInstance().async(new Callable<ResourceListResult>() {

            @Override
            public ResourceListResult call() throws Exception {
                return resourceService.search(getKey(), 2, page + 1, -1);
            }
        }, new UIRunnable<ResourceListResult>() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public void run(ResourceListResult t) {
                if (t != null && t.resultCode == 0) {// 能获取到数据
                    page++;
                    // On success the rows are appended, pageCount grows by the page's count and
                    // dataCount takes the server's latest total. On failure nothing changes, but
                    // updateView still ends the pull animation.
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
                // Zero hits replace the whole content view with the not-found layout instead of
                // drawing an empty list.
                if (dataIsNull) {
                    View view_data_null = LayoutInflater.from(getActivity()).inflate(R.layout.layout_search_data_null, null);
                    TextView tView = (TextView) view_data_null.findViewById(R.id.tv_book_search_null);
                    tView.setText(Html
                            .fromHtml("你所搜的图书没有找到，去<big><font color='#109D59'>书城 </font></big>看看吧！"));
                    tView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                            case R.id.tv_book_search_null:
                                // The handler is attached only to this text view, so a tap always
                                // finishes the hosting activity.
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
                    myAdapter.setSearch(true);
                    // The adapter gets the search flag and key along with the rows.
                    myAdapter.setKey(getKey());

                    // Writes the total hit count from dataCount into the header; for dataCount 42
                    // the number 42 appears enlarged and colored inside the message.
                    tv_result.setText(Html.fromHtml("共有<big><font color='#109D59'>" + resourceListResult.dataCount
                            + "</font></big>条搜索结果..."));
                    myAdapter.notifyDataSetChanged();
                    pullToRefreshListView.onRefreshComplete();
                    // Pull-up stays enabled only while more hits remain, per hasMore.
                    if (hasMore()) {
                        pullToRefreshListView.setMode(Mode.BOTH);
                    } else {
                        pullToRefreshListView.setMode(Mode.PULL_FROM_START);
                    }

                    // Download state is read after the new rows are set, so getItemIds covers
                    // them; the list is then redrawn again.
                    myAdapter.setSyncTaskInfos(resourceService.getSyncTaskInfo(myAdapter.getItemIds()));

                    myAdapter.notifyDataSetChanged();
                }
                // Reached by both the list and the not-found branch, so either replaces the
                // loading state.
                setContentEmpty(false);
                setContentShown(true);
            } else {
                // Nothing stored at all: the empty area shows the network error state.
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
        int counts = pullToRefreshListView.getRefreshableView().getHeaderViewsCount();
        // Positions include the header. With one header, tapping it (position 0) does nothing, and
        // position 3 opens data item 2.
        if (position - counts >= 0) {
            callBack.onpenDetail(resourceListResult.data.get(position - counts).id);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Results arriving after this are stored but not drawn until onActivityCreated runs again.
        createView = false;
    }

    @Override
    public void onDestroy() {
        // Ends the observer registration made in onCreate; onChanged guards its redraws with
        // isAdded until then.
        syncTaskHelper.unregisterDownloadObserver(downloadObserver);
        super.onDestroy();
    }

}
