/*
 * Shows gift search results for a keyword passed through getInstance, in a pull-to-refresh list
 * under a header that reports the total. refresh() fetches page 1 and replaces
 * giftListBySearchResult, while more() fetches page + 1 and merges its rows into that same object.
 * Both run the request through AsyncHelper and finish in updateView on the UI side. updateView
 * draws only while createView is true and chooses between a network-error state, a not-found view
 * and the result list. Tapping a row opens gift details through ContainerActivity.
 */
package com.valteza.fragment;

import android.app.Activity;
import android.content.Intent;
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
import com.valteza.activity.ContainerActivity;
import com.valteza.adapter.ExchageStoreSearchAdapter;
import com.valteza.api.bean.coin.GiftListBySearchResult;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.service.impl.AbstractCoinService;
import com.valteza.worklearn.R;

import java.util.concurrent.Callable;

public class ExchangeStoreSearchResultFragment extends ProgressFragment
                implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
        /**
         * Argument key under which getInstance stores the search keyword.
         */
        private static final String KEY = "key";
        private int page = 1;
        private boolean createView = false;

        private ExchageStoreSearchAdapter myAdapter;
        private PullToRefreshListView pullToRefreshListView;
        private TextView tv_result;
        private View headerView;
        private GiftListBySearchResult giftListBySearchResult;
        /**
         * Set when a refresh reports dataCount 0; it makes updateView show the not-found view
         * instead of the list.
         */
        private boolean dataIsNull = false;
        private AbstractCoinService coinService;

        /**
         * Stores the keyword in the arguments bundle, which the framework keeps when it recreates
         * the fragment, so getKey can read it on every request.
         */
        public static Fragment getInstance(String key) {
                ExchangeStoreSearchResultFragment fragment = new ExchangeStoreSearchResultFragment();
                Bundle mBundle = new Bundle();
                mBundle.putString(KEY, key);
                fragment.setArguments(mBundle);
                return fragment;
        }

        private String getKey() {
                // Without arguments the search runs with an empty keyword; with arguments but no
                // entry under KEY, getString returns null.
                return getArguments() == null ? "" : getArguments().getString(KEY);
        }

        @Override
        public void onAttach(Activity activity) {
                super.onAttach(activity);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                coinService = AbstractCoinService.newInstance(getActivity());
                myAdapter = new ExchageStoreSearchAdapter(getActivity());
                // The first search starts in onCreate, before the view exists; results that arrive
                // before onActivityCreated are stored but not drawn.
                refresh();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                        Bundle savedInstanceState) {
                // The inflated root is the pull-to-refresh list itself, which onActivityCreated
                // installs as ProgressFragment's content.
                pullToRefreshListView = (PullToRefreshListView) inflater.inflate(
                                R.layout.listview_choicebooks, container, false);

                // 添加头部
                headerView = inflater.inflate(R.layout.search_fragment_top, null);
                headerView.findViewById(R.id.llyt_search_result).setVisibility(
                                View.VISIBLE);
                TextView tv_search_result =
                                (TextView) headerView
                                                .findViewById(R.id.tv_search_result_book);
                tv_search_result.setText(getString(R.string.search_result));
                tv_result = (TextView) headerView.findViewById(R.id.tv_search_result);
                tv_result.setVisibility(View.VISIBLE);
                ListView listView = pullToRefreshListView.getRefreshableView();
                listView.setFooterDividersEnabled(true);
                // The header is added before setAdapter, which older Android versions require; it
                // shifts item positions by one, and onItemClick accounts for that.
                listView.addHeaderView(headerView);

                // Pull-up starts enabled here, and updateView narrows it to pull-down once all
                // results are loaded.
                pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                pullToRefreshListView.setOnItemClickListener(this);
                pullToRefreshListView.setOnRefreshListener(this);

                pullToRefreshListView.setAdapter(myAdapter);
                return super.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
                super.onActivityCreated(savedInstanceState);
                setContentView(pullToRefreshListView);
                createView = true;
        }

        private boolean hasData() {
                return giftListBySearchResult != null;
        }

        private boolean hasMore() {
                // Compares the reported total with the rows held: dataCount 30 after one page of
                // 10 gives 30 > 10, so pull-up stays on; after three pages 30 > 30 fails and it is
                // turned off.
                return giftListBySearchResult != null
                                && giftListBySearchResult.dataCount > giftListBySearchResult.data
                                                .size();
        }

        @Override
        public void refresh() {
                super.refresh();
                // Shows the loading state only when a view exists and nothing is loaded yet.
                if (createView && !hasData()) {
                        setContentEmpty(true);
                        setContentShown(false);
                }
                AsyncHelper.getInstance().async(
                                new Callable<GiftListBySearchResult>() {

                                        @Override
                                        public GiftListBySearchResult call() throws Exception {
                                                // Always requests page 1; the third argument is -1
                                                // in both searches.
                                                return coinService.getGiftListBySearch(
                                                                getKey(), 1, - 1);
                                        }
                                },
                                new AsyncHelper.UIRunnable<GiftListBySearchResult>() {

                                        @Override
                                        public void onPreExecute() {
                                        }

                                        @Override
                                        public void run(GiftListBySearchResult t) {
                                                // page and the stored result are reset on every
                                                // reply, so a null reply leaves hasData false and
                                                // updateView shows the network error.
                                                ExchangeStoreSearchResultFragment.this.page = 1;
                                                giftListBySearchResult = t;
                                                // A non-null reply with a total of zero switches the
                                                // screen to the not-found view.
                                                if (t != null && t.dataCount == 0) {
                                                        dataIsNull = true;
                                                }
                                                updateView();
                                        }

                                });
        }

        private void more() {
                AsyncHelper.getInstance().async(
                                new Callable<GiftListBySearchResult>() {

                                        @Override
                                        public GiftListBySearchResult call() throws Exception {
                                                // Requests the page after the last merged one; page
                                                // advances only in the UI callback.
                                                return coinService.getGiftListBySearch(
                                                                getKey(), page + 1, - 1);
                                        }

                                }, new AsyncHelper.UIRunnable<GiftListBySearchResult>() {

                                        @Override
                                        public void onPreExecute() {
                                        }

                                        @Override
                                        public void run(GiftListBySearchResult t) {
                                                // Only a non-null reply with resultCode 0 is merged;
                                                // otherwise page stays put, so the next pull-up
                                                // retries the same page.
                                                if (t != null && t.resultCode == 0) {
                                                        ExchangeStoreSearchResultFragment.this.page++;
                                                        // Rows are appended to the stored result, pageCount
                                                        // is summed, and dataCount takes the newest total,
                                                        // which keeps hasMore's comparison current.
                                                        giftListBySearchResult.data.addAll(t.data);
                                                        giftListBySearchResult.pageCount += t.pageCount;
                                                        giftListBySearchResult.dataCount = t.dataCount;
                                                }
                                                updateView();
                                        }

                                });

        }

        private void updateView() {
                if (createView) {
                        if (hasData()) {
                                // The not-found view replaces the list as the content view, and
                                // tapping its text finishes the hosting activity.
                                if (dataIsNull) {
                                        View view_data_null =
                                                        LayoutInflater
                                                                        .from(getActivity())
                                                                        .inflate(
                                                                                        R.layout.layout_search_data_null,
                                                                                        null);
                                        TextView tView =
                                                        (TextView) view_data_null
                                                                        .findViewById(R.id.tv_book_search_null);
                                        tView.setText(Html
                                                        .fromHtml("你所搜的礼品没有找到，去<big><font color='#109D59'>兑换商城</font></big>看看吧！"));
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
                                        myAdapter
                                                        .setGiftListBySearchResult(giftListBySearchResult);
                                        // The header line shows the total dataCount, not the
                                        // number of rows loaded so far.
                                        tv_result
                                                        .setText(Html
                                                                        .fromHtml("共有<big><font color='#109D59'>"
                                                                                        + giftListBySearchResult.dataCount
                                                                                        + "</font></big>条搜索结果..."));
                                        myAdapter.notifyDataSetChanged();
                                        // Ends the pull animation begun by either pull direction
                                        // before the mode is recalculated.
                                        pullToRefreshListView.onRefreshComplete();
                                        if (hasMore()) {
                                                pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                                        } else {
                                                pullToRefreshListView
                                                                .setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                        }
                                        myAdapter.notifyDataSetChanged();
                                }
                                setContentEmpty(false);
                                setContentShown(true);
                        } else {
                                // Reached when the stored result is null, which happens after a
                                // refresh that got a null reply.
                                setContentEmpty(true);
                                setNetworkError(true);
                        }
                }
        }

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down runs a fresh search from page 1.
                refresh();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up appends the next page of results.
                more();
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                        long id) {
                // ListView positions count header views, so subtracting them maps a tap to an
                // adapter row: with one header, position 3 becomes row 2, and a tap on the header
                // (0 - 1 < 0) is ignored.
                int headerViewsCount =
                                pullToRefreshListView.getRefreshableView()
                                                .getHeaderViewsCount();
                if (position - headerViewsCount >= 0) {
                        Intent intent = new Intent(getActivity(), ContainerActivity.class);
                        intent.putExtra("className", GiftDetailFragment.class.getName());
                        intent.putExtra("showHomeBtn", true);
                        intent.putExtra("title", getString(R.string.giftDetail));
                        Bundle mBundle = new Bundle();
                        // The adapter's item id is narrowed to int and passed as giftId in a
                        // nested bundle, with the detail fragment's class name and title, for
                        // ContainerActivity.
                        mBundle.putInt("giftId", (int) myAdapter.getItemId(position - headerViewsCount));
                        intent.putExtra("bundleExtra1", mBundle);
                        startActivity(intent);
                }
        }

        @Override
        public void onDestroyView() {
                super.onDestroyView();
                // Stops updateView from touching views once they are gone.
                createView = false;
        }

}
