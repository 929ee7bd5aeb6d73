/*
 * Shows a paged order history in a pull-to-refresh list, loading pages through the coin service on
 * a background thread and applying each result on the UI thread. refresh() fetches the first page
 * and replaces the held result, and more() fetches the next page and appends its items to it. Both
 * end in updateView(), which hands the result to the adapter and picks the pull mode. The
 * createView flag is set in onActivityCreated and cleared in onDestroyView, and it keeps
 * updateView() away from views that do not exist yet. Tapping a row opens the order detail screen
 * inside ContainerActivity.
 */
package com.valteza.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.activity.ContainerActivity;
import com.valteza.adapter.OrderHistoryAdapter;
import com.valteza.api.bean.coin.HistoryOrderListResult;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.service.impl.AbstractCoinService;
import com.valteza.worklearn.R;

import java.util.concurrent.Callable;

public class OrderHistoryFragment extends ProgressFragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
    private PullToRefreshListView pullToRefreshListView;
    private OrderHistoryAdapter myAdapter;
    private AbstractCoinService coinService;
    private HistoryOrderListResult historyOrderListResult;
    /**
     * Number of the last page merged into historyOrderListResult. A successful refresh resets it
     * to 1, and each successful more() raises it by one.
     */
    private int page = 1;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        coinService = AbstractCoinService.newInstance_2(getActivity());
        myAdapter = new OrderHistoryAdapter(getActivity());
        // The first load starts in onCreate, before onCreateView, so the request can run while the
        // view is being built. If it returns before createView is true, updateView() does nothing
        // with it.
        refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pullToRefreshListView = (PullToRefreshListView) inflater.inflate(R.layout.listview_choicebooks, container, false);
        ListView lv = pullToRefreshListView.getRefreshableView();
        lv.setFooterDividersEnabled(true);
        // BOTH allows pull-down, which calls refresh(), and pull-up, which calls more().
        // updateView() narrows this once every item has been loaded.
        pullToRefreshListView.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setOnItemClickListener(this);
        pullToRefreshListView.setOnRefreshListener(this);

        pullToRefreshListView.setAdapter(myAdapter);
        // The list itself is not returned here. The superclass builds its own container, and the
        // list is put into it in onActivityCreated through setContentView.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(pullToRefreshListView);
        createView = true;
    }

    private boolean hasData() {
        return historyOrderListResult != null;
    }

    private boolean hasMore() {
        // More pages remain while the server's total exceeds the items held. For example, a
        // dataCount of 25 with 20 items held gives true, and 25 held gives false.
        return historyOrderListResult != null && historyOrderListResult.dataCount > historyOrderListResult.data.size();
    }

    private boolean createView = false;//是否已经创建

    @Override
    public void refresh() {
        super.refresh();
        // The main progress display appears only when the view exists and nothing has been loaded
        // yet. A pull-down with data already held keeps the list visible.
        if (createView && !hasData()) {
            setContentEmpty(true);
            setContentShown(false);//显示主刷
        }

        AsyncHelper.getInstance().async(new Callable<HistoryOrderListResult>() {//子线程
                    @Override
                    public HistoryOrderListResult call() throws Exception {
                        return coinService.getHistoryOrderList(1, -1);
                    }
                }, new AsyncHelper.UIRunnable<HistoryOrderListResult>() {//ui线程

                    @Override
                    public void onPreExecute() {
                    }

                    @Override
                    public void run(HistoryOrderListResult result) {
                        // A result is kept if it succeeded, or if nothing is held yet. On the
                        // first load, a failed result is therefore stored as well. A null result
                        // keeps hasData false and leads to the network error state. Later failures
                        // leave the current list in place.
                        if ((result != null && result.resultCode == 0) || !hasData()) {
                            page = 1;
                            historyOrderListResult = result;
                        }
                        updateView();
                    }
                }
        );
    }

    private void more() {
        AsyncHelper.getInstance().async(new Callable<HistoryOrderListResult>() {

                    @Override
                    public HistoryOrderListResult call() throws Exception {
                        // Requests the page after the last merged one. page only moves forward in
                        // the success branch below, so a failed request retries the same page on
                        // the next pull-up.
                        return coinService.getHistoryOrderList(page + 1, -1);
                    }

                }, new AsyncHelper.UIRunnable<HistoryOrderListResult>() {

                    @Override
                    public void onPreExecute() {
                    }

                    @Override
                    public void run(HistoryOrderListResult result) {
                        if (result != null && result.resultCode == 0) {
                            page++;
                            historyOrderListResult.data.addAll(result.data);
                            // Page counts add up, but dataCount is replaced with the newest total,
                            // so hasMore() compares against the latest server count.
                            historyOrderListResult.pageCount += result.pageCount;
                            historyOrderListResult.dataCount = result.dataCount;
                        }

                        // Runs on failure too, so the screen is redrawn from whatever data is
                        // still held.
                        updateView();


                    }

                }

        );
    }


    private void updateView() {
        if (createView) {
            if (hasData()) {
                // A result with null or empty data swaps the list for the empty-state layout
                // carrying the no-history message.
                if (historyOrderListResult.data != null && historyOrderListResult.data.size() > 0) {
                    myAdapter.setHistoryOrderListResult(historyOrderListResult);
                    myAdapter.notifyDataSetChanged();
                    pullToRefreshListView.onRefreshComplete();

                    if (hasMore()) {
                        pullToRefreshListView.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.BOTH);
                    } else {
                        // Everything is loaded, so pull-up is turned off and only pull-down
                        // refresh remains.
                        pullToRefreshListView.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_START);
                    }

                    myAdapter.notifyDataSetChanged();


                } else {
                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_category_null, null);
                    ((TextView)view.findViewById(R.id.tv_null_content)).setText(R.string.you_have_no_any_change_history);
                    setContentView(view);

                }

                // Both data branches end with the content shown, whether it is the list or the
                // empty-state view.
                setContentEmpty(false);
                setContentShown(true);
            } else {
                // No result is held at all, so the network error state is shown.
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
        Intent intent = new Intent(getActivity(), ContainerActivity.class);
        intent.putExtra("className", OrderDetailFragment.class.getName());
        intent.putExtra("showHomeBtn", true);

        intent.putExtra("title", getString(R.string.orderDetail));
        Bundle mBundle = new Bundle();
        // The click position counts the list's header views, so their count is subtracted to get
        // the adapter index. For example, with 1 header, position 3 maps to item 2. That item's id
        // is cast to int and passed as giftId.
        mBundle.putInt("giftId", (int) myAdapter.getItemId(position - pullToRefreshListView.getRefreshableView().getHeaderViewsCount()));
        intent.putExtra("bundleExtra1",mBundle);
        startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that async results arriving after the view is destroyed leave the views
        // untouched.
        createView = false;
    }

}
