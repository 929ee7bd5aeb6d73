/*
 * Shows the replies to one news item in a pull-to-refresh list: pulling from the start loads the
 * next page, and pulling from the end reloads page 1. The news id travels in the fragment
 * arguments set by getInstance. Loads run through AsyncHelper into replyResult: refresh() replaces
 * it, more() appends to it, and updateView() pushes it to the adapter, chooses the pull mode and
 * sets the scroll position. Results that arrive while createView is false are only stored until
 * onActivityCreated draws them. The hosting activity can trigger a reload through refreshData.
 */
package com.valteza.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.activity.NewCommentActivity;
import com.valteza.adapter.NewReplyAdapter;
import com.valteza.api.bean.news.NewsReplyResult;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.service.NewsService;
import com.valteza.service.impl.AbstractNewsService;
import com.valteza.worklearn.R;

import java.util.concurrent.Callable;

public class NewCommentFragment extends ProgressFragment implements
        PullToRefreshBase.OnRefreshListener2<ListView>, NewCommentActivity.RefreshData {
    private NewsService newsService;
    private boolean createView = false;
    private PullToRefreshListView pullToRefreshListView;
    private NewReplyAdapter myAdapter;
    private NewsReplyResult replyResult;
    private int page = 1;
    private int position = 0; // 如果有更多刷新，直接定到原来的位置，需要定位下位置
    private int prePosition = 0; //获取之前的位置，用来判断是否是前一页提交的评论

    public static NewCommentFragment getInstance(int newId) {
        NewCommentFragment newCommentFragment = new NewCommentFragment();
        Bundle mBundle = new Bundle();
        mBundle.putInt("newId", newId);
        newCommentFragment.setArguments(mBundle);
        return newCommentFragment;
    }

    private int getNewId() {
        // Returns 0 when the fragment was created without arguments.
        return getArguments() == null ? 0 : getArguments().getInt("newId");
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        newsService = AbstractNewsService.newInstance_2(getActivity());
        myAdapter = new NewReplyAdapter(getActivity());
        // Loading starts before the view exists; onActivityCreated draws whatever has already
        // arrived.
        refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        pullToRefreshListView = (PullToRefreshListView) inflater.inflate(
                R.layout.listview_new_comment, container, false);
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        // The start and end loading layouts get separate labels, and the start one uses the
        // bottom-labelled strings, matching its use for loading more.
        ILoadingLayout loadingLayoutProxy = pullToRefreshListView
                .getLoadingLayoutProxy(true, false);
        loadingLayoutProxy.setPullLabel(getString(R.string.pull_to_refresh_from_bottom_pull_label2));
        loadingLayoutProxy.setRefreshingLabel(getString(R.string.pull_to_refresh_from_bottom_refreshing_label2));
        loadingLayoutProxy.setReleaseLabel(getString(R.string.pull_to_refresh_from_bottom_release_label2));
        loadingLayoutProxy = pullToRefreshListView
                .getLoadingLayoutProxy(false, true);
        loadingLayoutProxy.setPullLabel(getString(R.string.pull_to_refresh_pull_label2));
        loadingLayoutProxy.setRefreshingLabel(getString(R.string.pull_to_refresh_refreshing_label2));
        loadingLayoutProxy.setReleaseLabel(getString(R.string.pull_to_refresh_release_label2));
        ListView listView = pullToRefreshListView.getRefreshableView();
        listView.setFooterDividersEnabled(true);
        // The final mode allows only pull from the end, which reloads; updateView turns on the
        // start side once more pages exist.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        pullToRefreshListView.setOnRefreshListener(this);
        pullToRefreshListView.setAdapter(myAdapter);
        pullToRefreshListView.setOnFocusChangeListener(NewCommentActivity.getOnFocus());

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(pullToRefreshListView);
        createView = true;
        if (hasData())
            updateView();
    }

    private boolean hasData() {
        // A stored result with a non-zero resultCode also counts as no data.
        return replyResult != null && replyResult.resultCode == 0;
    }

    private boolean hasMore() {
        return replyResult != null
                && replyResult.dataCount > replyResult.pagerCount;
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

        AsyncHelper.getInstance().async(new Callable<NewsReplyResult>() {
            @Override
            public NewsReplyResult call() throws Exception {
                return newsService.getNewsDocumentReply(getNewId(), 1, -1);
            }
        }, new AsyncHelper.UIRunnable<NewsReplyResult>() {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void run(NewsReplyResult t) {
                page = 1;
                // The result is stored even when null or failed, so a failed reload replaces the
                // current list with the error state.
                replyResult = t;
                updateView();
            }
        });
    }

    private void more() {
        // Appends to replyResult, so it needs a successful earlier load; updateView only turns on
        // pull from the start after hasData.
        AsyncHelper.getInstance().async(new Callable<NewsReplyResult>() {
            @Override
            public NewsReplyResult call() throws Exception {
                return newsService.getNewsDocumentReply(getNewId(), page + 1, -1);
            }
        }, new AsyncHelper.UIRunnable<NewsReplyResult>() {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void run(NewsReplyResult t) {
                if (t != null && t.resultCode == 0) {
                    page++;
                    replyResult.data.addAll(t.data);
                    replyResult.pagerCount += t.pagerCount;
                    // pagerCount accumulates while dataCount follows the latest total; these are
                    // the two values hasMore compares.
                    replyResult.dataCount = t.dataCount;
                }
                updateView();

            }
        });
    }

    private void updateView() {
        if (createView) {
            if (hasData()) {
                myAdapter.setNewsReplyResult(replyResult);
                myAdapter.notifyDataSetChanged();
                pullToRefreshListView.onRefreshComplete();
                if (hasMore())
                    pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                else
                    pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                myAdapter.notifyDataSetChanged();
                // If the adapter count equals the data size: a first load of 10 selects row 10 - 0
                // = 10 and saves 10; a more() bringing it to 20 selects 20 - 10 = 10; a reload
                // back to 10 fails the size check and selects row 10.
                position = myAdapter.getCount(); // 定位listview位置，为原来的位置，不然listview每到头都会定在数据的第一条，不好体验
                //如果大于前一次的数，说明是前一页提交了评论
                if (replyResult.data.size() > prePosition) {
                    pullToRefreshListView.getRefreshableView().setSelection(position - prePosition); //取差，因为每页还剩位置上有数据
                } else {
                    pullToRefreshListView.getRefreshableView().setSelection(position);
                }
                prePosition = position; //保存前一次的值，下次下拉刷新传进去
                setContentEmpty(false);
                setContentShown(true);
            } else {
                // On a failed or missing result the adapter keeps its old contents, but the
                // network error state is shown.
                setContentEmpty(true);
                setNetworkError(true);
            }

        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pulling from the start loads the next page, and pulling from the end (below) reloads.
        more();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        refresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        createView = false;
    }

    @Override
    public void refreshData() {
        // Entry point for the hosting activity; it reloads from page 1.
        refresh();

    }
}
