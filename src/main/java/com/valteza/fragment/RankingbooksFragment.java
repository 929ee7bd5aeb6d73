/*
 * Shows a ranked book list in a pull-to-refresh list, loading it page by page through the resource
 * service on a background thread and applying each reply on the UI thread. refresh loads the first
 * page and replaces the stored result, more appends the next page, and both end in updateView,
 * which touches views only once they exist. The shared resourceListResult backs both the adapter
 * and item clicks. A download observer, registered in onCreate and removed in onDestroy, keeps
 * each row's download state in step with the sync task service.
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

/**
 * 图书排行榜
 */
public class RankingbooksFragment extends ProgressFragment implements
        AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

    /**
     * Last page merged into resourceListResult; more requests page + 1 and advances it only on
     * success, so a failed load retries the same page next time.
     */
    private int page = 1;
    private ResourceService resourceService;
    private SyncTaskHelper syncTaskHelper;
    private DataSetObserver downloadObserver;
    private ChoiceBooksAdapter myAdapter;
    private ResourceListResult resourceListResult;
    private PullToRefreshListView pullToRefreshListView;
    /**
     * True between onActivityCreated and onDestroyView; refresh and updateView touch views only
     * while it is set, since replies can arrive before the view exists or after it is gone.
     */
    private boolean createView = false;
    private CourseCallBack.OpenDetail callBack;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Opening details goes to the parent fragment when it implements the callback, otherwise
        // to the host activity; callBack stays null if neither does.
        Fragment parentFragment = getParentFragment();
        if (parentFragment != null && parentFragment instanceof CourseCallBack.OpenDetail) {
            callBack = (CourseCallBack.OpenDetail) parentFragment;
        }
        if (callBack == null && getActivity() instanceof CourseCallBack.OpenDetail) {
            callBack = (CourseCallBack.OpenDetail) getActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        resourceService = AbstractResourceService.newInstance(getActivity());
        syncTaskHelper = (SyncTaskHelper) getActivity().getSystemService("synctask_service");

        myAdapter = new ChoiceBooksAdapter(getActivity(), false) {
            @Override
            public void download(int position) {
                // The destination is the book download directory plus a "{resName}" placeholder
                // and the book suffix, and the row's name is passed as the last argument.
                resourceService.download((int) getItemId(position),
                        2,
                        ValtezaConfig.getInstance().getBookDownloadPath() + "{resName}." + getString(R.string.BookSuffix),
                        getItem(position).name);
            }

            @Override
            public void startActivity(SyncTaskInfo syncTaskInfo, int position) {
                // Opens the reader on the file the finished sync task wrote, looked up through the
                // resource service.
                OpenActivityHelper.readBook(getActivity(), resourceListResult.data.get(position).name, resourceService.getResParamBean(syncTaskInfo).getDestPath());
            }
        };
        downloadObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                // Any change in download tasks re-queries sync info for the ids currently in the
                // adapter; the redraw is skipped when the fragment is not attached.
                myAdapter.setSyncTaskInfos(resourceService.getSyncTaskInfo(myAdapter.getItemIds()));
                if (isAdded())
                    myAdapter.notifyDataSetChanged();

            }
        };
        // Registered here and unregistered in onDestroy, so the observer lives as long as the
        // fragment instance, not just its view.
        syncTaskHelper.registerDownloadObserver(downloadObserver);
        refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        pullToRefreshListView = (PullToRefreshListView) inflater.inflate(R.layout.listview_choicebooks, container, false);
        pullToRefreshListView.getRefreshableView().setFooterDividersEnabled(true);
        // BOTH enables pull-down refresh and pull-up paging; updateView narrows this to pull-down
        // only once everything is loaded.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setOnItemClickListener(this);
        pullToRefreshListView.setOnRefreshListener(this);
        pullToRefreshListView.setAdapter(myAdapter);

        // The list is not returned here; onActivityCreated hands it to the progress container
        // through setContentView.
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
        // pageCount is summed over loaded pages in more while dataCount comes from the latest
        // reply, e.g. dataCount 45 with replies of pageCount 20, 20 and 5 gives 20 and 40 (more
        // left) and then 45 (nothing left).
        return resourceListResult != null
                && resourceListResult.dataCount > resourceListResult.pageCount;
    }

    @Override
    public void refresh() {
        super.refresh();

        // The container is marked empty and hidden only while nothing is stored, so a reload
        // leaves the current rows in place during the request.
        if (createView && !hasData()) {
            setContentEmpty(true);
            setContentShown(false);
        }

        AsyncHelper.getInstance().async(new Callable<ResourceListResult>() {

            @Override
            public ResourceListResult call() throws Exception {
                return resourceService.getSortResources(2, 1, -1);
            }
        }, new AsyncHelper.UIRunnable<ResourceListResult>() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public void run(ResourceListResult t) {
                // A successful reply replaces the list and resets paging; a failed one is stored
                // only when nothing is stored yet, so a failed pull-down keeps the rows already
                // shown.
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
                return resourceService.getSortResources(2, page + 1, -1);
            }
        }, new AsyncHelper.UIRunnable<ResourceListResult>() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public void run(ResourceListResult t) {
                if (t != null && t.resultCode == 0) {
                    page++;
                    // Appends in place to the object the adapter already holds, then updates the
                    // counts that hasMore compares.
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
                // Stops the pull indicator before the mode is set for the next gesture.
                pullToRefreshListView.onRefreshComplete();
                if (hasMore()) {
                    pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                } else {
                    pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }

                // Sync info is fetched for the new set of ids so rows added by paging also show
                // their download state.
                myAdapter.setSyncTaskInfos(resourceService.getSyncTaskInfo(myAdapter.getItemIds()));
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
        // Positions include the header row the pull-to-refresh list adds, so the data index is
        // position minus one.
        callBack.onpenDetail(resourceListResult.data.get(position - 1).id);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        createView = false;
    }

    @Override
    public void onDestroy() {
        syncTaskHelper.unregisterDownloadObserver(downloadObserver);
        super.onDestroy();
    }
}
