/*
 * Shows a pull-to-refresh list of type-2 resources fetched from resourceService.getSortResources,
 * with download state from the sync task service merged into each row. Loading starts in onCreate,
 * before any view exists. Results land in resourceListResult, and updateView draws only while the
 * createView flag says the list is on screen, so onActivityCreated draws whatever arrived early.
 * Pull-down reloads page one through refresh, pull-up appends the next page through more, and a
 * row tap hands the item's id to the OpenDetail callback found in onAttach.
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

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
import com.valteza.comm.test.activity.CallBack;
import com.valteza.comm.test.activity.i.SyncTaskHelper;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.service.ResourceService;
import com.valteza.service.impl.AbstractResourceService;
import com.valteza.tools.OpenActivityHelper;
import com.valteza.worklearn.R;

import java.util.concurrent.Callable;

/**
 * 搜索标签page1
 * 
 */
public class BookSearchFragment extends ProgressFragment implements OnItemClickListener, OnRefreshListener2<ListView>,
        CallBack {

    private PullToRefreshListView pullToRefreshListView;
    private ResourceService resourceService;
    /**
     * Null until the first load returns; more() appends later pages into this same object, and
     * hasData and hasMore read it.
     */
    private ResourceListResult resourceListResult;
    private ChoiceBooksAdapter myAdapter;
    private SyncTaskHelper syncTaskHelper;
    private DataSetObserver downloadObserver;
    /**
     * Last page loaded: more() asks for page + 1 and increments only on success, so a failed
     * pull-up retries the same page.
     */
    private int page = 1;
    /**
     * True only between onActivityCreated and onDestroyView; every async result checks it through
     * updateView before touching views.
     */
    private boolean createView = false;
    /**
     * onItemClick calls this without a null check, so the parent fragment or the activity must
     * implement OpenDetail for row taps to work.
     */
    private CourseCallBack.OpenDetail callBack;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // An enclosing fragment that implements OpenDetail wins; the activity is used only when
        // the parent does not provide one.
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
        // Obtained through the activity's getSystemService under the custom name synctask_service,
        // so the hosting activity must return a SyncTaskHelper for that name.
        syncTaskHelper = (SyncTaskHelper) getActivity().getSystemService("synctask_service");
        myAdapter = new ChoiceBooksAdapter(getActivity(), false) {
            @Override
            public void download(int position) {
                // Queues a type-2 download for the row's id, with a destination built from the
                // book download directory, the literal text {resName}. and the book suffix, plus
                // the row's name.
                resourceService.download((int) getItemId(position), 2, ValtezaConfig.getInstance_2().getBookDownloadPath()
                        + "{resName}." + getString(R.string.BookSuffix), getItem(position).name);
            }

            @Override
            public void startActivity(SyncTaskInfo syncTaskInfo, int position) {
                // Opens the reader for a downloaded row, taking the title from the loaded list and
                // the file path from the sync task's parameters.
                OpenActivityHelper.readBook(getActivity(), resourceListResult.data.get(position).name,
                        resourceService.getResParamBean(syncTaskInfo).getDestPath());
            }
        };

        // 下载状态变化时刷新列表中的下载信息
        downloadObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                // Download info is recomputed for every row in the adapter, but redrawing happens
                // only while attached, because the observer stays registered from onCreate until
                // onDestroy.
                myAdapter.setSyncTaskInfos(resourceService.getSyncTaskInfo(myAdapter.getItemIds()));
                if (isAdded()) {
                    myAdapter.notifyDataSetChanged();
                }
            }
        };
        // Paired with unregisterDownloadObserver in onDestroy.
        syncTaskHelper.registerDownloadObserver(downloadObserver);

        // Loads as soon as the fragment is created. If the result arrives before the view exists,
        // updateView() skips drawing and onActivityCreated draws it.
        refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pullToRefreshListView = (PullToRefreshListView) inflater.inflate(R.layout.listview_choicebooks, container, false);

        // 顶部分类资源类型分类
        View topView = inflater.inflate(R.layout.container2, null);
        // Puts BookSearchTopFragment for type 2 into R.id.container2 through the activity's
        // fragment manager, replacing whatever that id currently holds.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.container2, BookSearchTopFragment.getInstance(2), "BookSearchTopFragment").commit();

        ListView listView = pullToRefreshListView.getRefreshableView();
        listView.setFooterDividersEnabled(true);
        // The header is added before setAdapter, which ListView requires on older platform
        // versions; it also shifts click positions, see onItemClick.
        listView.addHeaderView(topView);

        // Both directions start enabled; updateView narrows this to pull-down only once every item
        // is loaded.
        pullToRefreshListView.setMode(Mode.BOTH);
        pullToRefreshListView.setOnItemClickListener(this);
        pullToRefreshListView.setOnRefreshListener(this);
        pullToRefreshListView.setAdapter(myAdapter);

        // The list is not returned here; onActivityCreated installs it into the ProgressFragment
        // content area with setContentView.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(pullToRefreshListView);
        createView = true;
        // Draws a result that arrived before the view existed, such as the refresh started in
        // onCreate.
        if (hasData()) {
            updateView();
        }
    }

    private boolean hasData() {
        return resourceListResult != null;
    }

    private boolean hasMore() {
        // more() sums pageCount over the loaded pages, while dataCount comes from the latest
        // response. Example: dataCount 25 with 10 loaded gives true; after pages of 10 and 5, 25 >
        // 25 is false and pull-up is switched off.
        return resourceListResult != null && resourceListResult.dataCount > resourceListResult.pageCount;
    }

    @Override
    public void refresh() {
        super.refresh();
        // The loading state shows only when nothing is displayed yet; a pull-down over an existing
        // list keeps the list visible.
        if (createView && !hasData()) {
            setContentEmpty(true);
            setContentShown(false);
        }

        AsyncHelper.getInstance().async(new Callable<ResourceListResult>() {

            @Override
            public ResourceListResult call() throws Exception {
                // Always page 1; run() below receives the result and updates state and views.
                return resourceService.getSortResources(2, 1, -1);
            }
        }, new UIRunnable<ResourceListResult>() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public void run(ResourceListResult t) {
                // A failed refresh keeps a loaded list; with nothing loaded yet a null result is
                // stored, so the network-error state shows.
                if ((t != null && t.resultCode == 0) || !hasData()) {
                    // A successful reload replaces any appended pages, so paging starts again from
                    // page 1.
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
                return resourceService.getSortResources(2, page + 1, -1);
            }
        }, new UIRunnable<ResourceListResult>() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public void run(ResourceListResult t) {
                // On success the new rows are appended, pageCount grows by that page's count and
                // dataCount is replaced. On failure nothing changes, but updateView still runs,
                // which ends the pull-up animation.
                if (t != null && t.resultCode == 0) {// 能获取到数据
                    page++;
                    resourceListResult.data.addAll(t.data);
                    resourceListResult.pageCount += t.pageCount;
                    resourceListResult.dataCount = t.dataCount;
                }
                updateView();
            }
        });
    }

    private void updateView() {
        // Without a view nothing is drawn; the stored result is shown later by onActivityCreated.
        if (createView) {
            if (hasData()) {
                myAdapter.setResourceListResult(resourceListResult);
                myAdapter.notifyDataSetChanged();
                // Ends the pull animation from either direction.
                pullToRefreshListView.onRefreshComplete();
                if (hasMore()) {
                    pullToRefreshListView.setMode(Mode.BOTH);
                } else {
                    pullToRefreshListView.setMode(Mode.PULL_FROM_START);
                }

                // Download state is read after the new result is set, so getItemIds covers the
                // current rows; the list is then redrawn again.
                myAdapter.setSyncTaskInfos(resourceService.getSyncTaskInfo(myAdapter.getItemIds()));

                myAdapter.notifyDataSetChanged();

                setContentEmpty(false);
                setContentShown(true);
            } else {
                // Nothing loaded at all: the empty area shows the network error state.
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
        // Positions include header views. With one header, tapping the header (position 0) is
        // ignored, and position 3 opens data item 2.
        if (position - counts >= 0) {
            callBack.onpenDetail(resourceListResult.data.get(position - counts).id);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Later async results are still stored but not drawn until the view is recreated.
        createView = false;
    }

    @Override
    public void onDestroy() {
        // Ends the registration made in onCreate; onChanged already guards redraws with isAdded
        // for the time in between.
        syncTaskHelper.unregisterDownloadObserver(downloadObserver);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is offered first to a child fragment in R.id.container that implements CallBack,
        // then pops the child back stack. It returns true when either consumed the key; any other
        // key, or a back with nothing to pop, falls through to false.
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            Fragment childManager = getChildFragmentManager().findFragmentById(R.id.container);
            if (childManager != null && childManager instanceof CallBack) {
                if (((CallBack) childManager).onKeyDown(keyCode, event)) {
                    return true;
                }
            }
            if (getChildFragmentManager().getBackStackEntryCount() > 0) {
                getChildFragmentManager().popBackStack();
                return true;
            }
        default:
            break;
        }
        return false;
    }
}
