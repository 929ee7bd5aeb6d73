/*
 * Shows the coin exchange store as a pull-to-refresh expandable list, with one group per gift
 * category and that category's gifts as its children. refresh() and more() each run a Callable
 * through AsyncHelper that loads a page of categories and, through initData, the first gifts of
 * each category. A UIRunnable then stores the list and calls updateView. The fields
 * giftByCategoryBeans and result are written inside those Callables and read by the UI callbacks,
 * hasData and hasMore. updateView draws only while createView is true, which spans
 * onActivityCreated to onDestroyView, and taps on a gift or on the title-bar search icon open
 * other screens.
 */
package com.valteza.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.valteza.activity.ContainerActivity;
import com.valteza.activity.ExchangeStoreSearchActivity;
import com.valteza.adapter.ExchageStoreAdapter;
import com.valteza.api.bean.ListResult;
import com.valteza.api.bean.coin.CategoryGiftListResult;
import com.valteza.api.bean.coin.GiftByCategoryBean;
import com.valteza.api.bean.coin.GiftListByCategoryResult;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.activity.i.TitleBar;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.service.impl.AbstractCoinService;
import com.valteza.worklearn.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class ExchageStroreFragment extends ProgressFragment implements
                ExpandableListView.OnChildClickListener, View.OnClickListener,
                PullToRefreshBase.OnRefreshListener2<ExpandableListView> {
        /**
         * Last category page merged into the list: refresh() resets it to 1 and more() raises it
         * by one only after a successful load, so the next request asks for page + 1.
         */
        private int page = 1;
        /**
         * Null means the last refresh failed, which hasData and updateView treat as a network
         * error; otherwise it holds every category loaded since that refresh, so a refresh
         * followed by two successful more() calls holds pages 1 to 3.
         */
        private List<GiftByCategoryBean> giftByCategoryBeans;
        private PullToRefreshExpandableListView pullToRefreshExpandableListView;
        private ExpandableListView eplv_history;
        private ExchageStoreAdapter myAdapter;
        private View contentView;

        private View rightMenu;

        /**
         * Shared paging bookkeeping: resultCode is 0 or 1 from the last load, dataCount comes from
         * the latest response, and pagerCount is summed across the loaded pages.
         */
        private ListResult result;
        /**
         * True only between onActivityCreated and onDestroyView, so async results that arrive
         * outside that window update the fields but touch no views.
         */
        private boolean createView = false;

        // 服务
        private AbstractCoinService coinService;
        
        private TitleBar titleBar;
        
        @Override
        public void onAttach(Activity activity) {
                super.onAttach(activity);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // The title bar comes from the host activity under a custom service name; the
                // fragment adds and removes its search menu through it.
                titleBar = (TitleBar) getActivity().getSystemService("titlebar_service");
                result = new ListResult();
                coinService = AbstractCoinService.newInstance(getActivity());
                myAdapter = new ExchageStoreAdapter(getActivity());
                // Loading starts in onCreate, before any view exists; refresh skips its view calls
                // while createView is false.
                refresh();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                        Bundle savedInstanceState) {
                contentView = inflater.inflate(R.layout.fragment_book_history,
                                container, false);
                pullToRefreshExpandableListView = (PullToRefreshExpandableListView) contentView
                                .findViewById(R.id.eplv_book_history);
                // Starts with pull-down only; updateView enables pull-up once hasMore reports
                // further pages.
                pullToRefreshExpandableListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                pullToRefreshExpandableListView.setOnRefreshListener(this);
                eplv_history = pullToRefreshExpandableListView.getRefreshableView();
                eplv_history.setAdapter(myAdapter);
                eplv_history.setOnChildClickListener(this);

                eplv_history.setChoiceMode(AbsListView.CHOICE_MODE_NONE);

                // Inflated without a parent because it lives in the title bar, not in this
                // fragment's layout; onDestroyView removes it again.
                rightMenu = inflater.inflate(R.layout.right_menu_search, null);
            	titleBar.addRightMenu(rightMenu);
            	rightMenu.findViewById(R.id.coursewares_search).setOnClickListener(this);
                // Returns ProgressFragment's own view; the inflated list layout is installed as
                // its content in onActivityCreated.
                return super.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
                super.onActivityCreated(savedInstanceState);
                setContentView(contentView);
                createView = true;
        }

        private boolean hasData() {
                return giftByCategoryBeans != null;
        }

        private boolean hasMore() {
                // Compares the total from the latest response with the summed pagerCount of the
                // loaded pages: with dataCount 25 and 10 after page 1, 25 > 10 keeps pull-up on,
                // and once the sum reaches 25 it is switched off.
                return result != null && result.dataCount > result.pagerCount;
        }

        @Override
        public void refresh() {
                super.refresh();
                // When a view exists but there is no data yet, shows the loading state instead of
                // an empty list; a pull-down over existing data keeps the current rows visible.
                if (createView && !hasData()) {
                        setContentEmpty(true);
                        setContentShown(false);
                }
                // A new list is created before the Callable runs because initData appends into
                // this field; this also drops the rows of earlier pages.
                giftByCategoryBeans = new ArrayList<GiftByCategoryBean>();
                // Reset so that initData's running sum starts again from page 1.
                result.pagerCount = 0;
                AsyncHelper.getInstance().async(
                                new Callable<List<GiftByCategoryBean>>() {

                                        @Override
                                        public List<GiftByCategoryBean> call() throws Exception {
                                                CategoryGiftListResult categoryGiftList =
                                                                coinService.getCategoryGiftList(0,1,-1);
                                                // A null response or null data marks failure and
                                                // nulls the list, so updateView shows the network
                                                // error instead of an empty store.
                                                if (categoryGiftList == null) {
                                                        result.resultCode = 1;
                                                        giftByCategoryBeans = null;
                                                } else {
                                                	List<CategoryGiftListResult.Data> data = categoryGiftList.data;
                                                        if (data == null) {
                                                                result.resultCode = 1;
                                                                giftByCategoryBeans = null;
                                                        } else {
                                                                result.resultCode = 0;
                                                                // Runs on the background side, so initData's
                                                                // per-category requests stay off the UI thread.
                                                                initData(categoryGiftList, data);

                                                        }
                                                }
                                                return giftByCategoryBeans;
                                        }

                                },
                                new AsyncHelper.UIRunnable<List<GiftByCategoryBean>>() {

                                        @Override
                                        public void onPreExecute() {
                                        }

                                        @Override
                                        public void run(List<GiftByCategoryBean> t) {
                                                // The page counter is reset on the UI side together
                                                // with the list swap, whether or not the load
                                                // succeeded.
                                                ExchageStroreFragment.this.page = 1;
                                                giftByCategoryBeans = t;
                                                updateView();
                                        }

                                });

        }

        public void more() {
                AsyncHelper.getInstance().async(
                                new Callable<List<GiftByCategoryBean>>() {

                                        @Override
                                        public List<GiftByCategoryBean> call() throws Exception {
                                                CategoryGiftListResult categoryGiftList =
                                                                coinService.getCategoryGiftList(0, page + 1, - 1);
                                                // Unlike refresh, a failure here leaves the existing
                                                // list in place, so the screen keeps its rows.
                                                if (categoryGiftList == null) {
                                                        result.resultCode = 1;
                                                } else {
                                                	List<CategoryGiftListResult.Data> data = categoryGiftList.data;
                                                        if (data == null) {
                                                                result.resultCode = 1;
                                                        } else {
                                                                result.resultCode = 0;
                                                                // Appends into the current list, since
                                                                // giftByCategoryBeans is not replaced here.
                                                                initData(categoryGiftList, data);
                                                        }
                                                }
                                                return giftByCategoryBeans;
                                        }

                                },
                                new AsyncHelper.UIRunnable<List<GiftByCategoryBean>>() {

                                        @Override
                                        public void onPreExecute() {
                                        }

                                        @Override
                                        public void run(List<GiftByCategoryBean> t) {
                                                // On failure, page stays put so the next pull-up
                                                // retries the same page; updateView still runs, so
                                                // the pull indicator ends over the unchanged list.
                                                if (result.resultCode == 0) {
                                                        ExchageStroreFragment.this.page++;
                                                        giftByCategoryBeans = t;
                                                }
                                                updateView();
                                        }

                                });

        }

        public void initData(CategoryGiftListResult categoryGiftList,
                        List<CategoryGiftListResult.Data> data) {
                // dataCount is replaced by the newest response while pagerCount accumulates;
                // hasMore relies on this pairing.
                result.dataCount = categoryGiftList.dataCount;
                result.pagerCount += categoryGiftList.pagerCount;
                for (int i = 0; i < data.size(); i++) {
                        GiftByCategoryBean giftByCategoryBean = new GiftByCategoryBean();
                        giftByCategoryBean.giftBeans = new ArrayList<>();
                        giftByCategoryBean.giftCategorys = data.get(i);
                        // One extra request per category, made synchronously on the calling
                        // thread, for page 1 of that category with 20 as the last argument.
                        GiftListByCategoryResult giftListByCategory =
                                        coinService.getGiftListByCategory(data.get(i).id, 1, 20);
                        // When the gift request returns null or null data, the list is added to
                        // itself while still empty, so the category stays with no children instead
                        // of being dropped.
                        giftByCategoryBean.giftBeans.addAll(giftListByCategory == null || giftListByCategory.data == null ? giftByCategoryBean.giftBeans
                                        : giftListByCategory.data);
                        giftByCategoryBeans.add(giftByCategoryBean);
                }
        }

        private void updateView() {
                // Skipped when no view exists; results stored meanwhile stay in the fields.
                if (createView) {
                        if (hasData()) {
                                // Ends the pull animation started by onPullDownToRefresh or
                                // onPullUpToRefresh.
                                pullToRefreshExpandableListView.onRefreshComplete();
                                // Pull-up is enabled only while hasMore is true and is otherwise
                                // set back to pull-down only.
                                if (hasMore()) {
                                        pullToRefreshExpandableListView
                                                        .setMode(PullToRefreshBase.Mode.BOTH);
                                } else {
                                        pullToRefreshExpandableListView
                                                        .setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                }
                                myAdapter.setGiftByCategoryBeans(giftByCategoryBeans);
                                myAdapter.notifyDataSetChanged();
                                setContentEmpty(false);
                                setContentShown(true);
                        } else {
                                // Reached when giftByCategoryBeans is null, which happens after a
                                // failed refresh.
                                setContentEmpty(true);
                                setNetworkError(true);
                        }
                }

        }

        @Override
        public void onDestroyView() {
                super.onDestroyView();
                createView = false;
                // Removes the menu added in onCreateView so that a recreated view does not stack a
                // second search icon in the title bar.
                titleBar.removeRightMenu(rightMenu);
        }

        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                        int childPosition, long id) {

                Intent intent = new Intent(getActivity(), ContainerActivity.class);
                intent.putExtra("className", GiftDetailFragment.class.getName());
                intent.putExtra("showHomeBtn", true);
                intent.putExtra("title", getString(R.string.giftDetail));
                Bundle mBundle = new Bundle();
                // The adapter's child id is narrowed to int and passed as giftId in a nested
                // bundle, next to the detail fragment's class name and title, for
                // ContainerActivity to host.
                mBundle.putInt("giftId", (int) myAdapter.getChildId(groupPosition, childPosition));
                intent.putExtra("bundleExtra1", mBundle);
                startActivity(intent);
                // Returning true consumes the click.
                return true;
        }

        @Override
        public void onClick(View v) {
        	switch (v.getId()) {
			case R.id.coursewares_search:
				// 点击搜索图标 进入搜索界面
				startActivity(new Intent(getActivity(), ExchangeStoreSearchActivity.class));
				break;
			default:
				break;
			}
                
        }


		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
			// Pull-down reloads from page 1.
			refresh();
		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<ExpandableListView> refreshView) {
			// Pull-up loads the next page; it is only active after updateView has switched the
			// mode to BOTH.
			more();
		}

}
