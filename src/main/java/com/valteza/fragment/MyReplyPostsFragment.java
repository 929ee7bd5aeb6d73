/*
 * Lists posts returned by BBSService.getCollect with first argument 2, one page at a time, in a
 * pull-to-refresh list styled with a gray background, padding and wide dividers. A tapped post
 * opens in PostFragment inside ContainerActivity. onCreate starts loading page 1 at once. The
 * callback stores the result, and updateView draws it only after onActivityCreated has installed
 * the layout and set createView. refresh reloads page 1 and replaces postListResult, while more
 * fetches page + 1 and merges it in. updateView chooses between the list and a network-error
 * state, and enables pull-up only while hasMore holds.
 */
package com.valteza.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.activity.ContainerActivity;
import com.valteza.adapter.MyPostsReplyAdapter;
import com.valteza.api.bean.bbs.PostBean;
import com.valteza.api.bean.bbs.PostListResult;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.activity.i.TitleBar;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.service.BBSService;
import com.valteza.service.impl.AbstractBBSService;
import com.valteza.worklearn.R;

import java.util.concurrent.Callable;

public class MyReplyPostsFragment extends ProgressFragment implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {

	private TitleBar titleBar;
	/**
	 * Argument key shared by newFragment(), getBundle() and getCategoryId().
	 */
	private static final String CATEGORYID = "categoryId";
	private PullToRefreshListView pullToRefreshListView;
	private View contentView;
	private PostListResult postListResult;
	private MyPostsReplyAdapter myAdapter;

	private BBSService bbsService;

	public static Fragment newFragment(int categoryId) {
		MyReplyPostsFragment postsFragment = new MyReplyPostsFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(CATEGORYID, categoryId);
		postsFragment.setArguments(bundle);
		return postsFragment;
	}

	/**
	 * Builds the same arguments as newFragment() without creating the fragment.
	 */
	public static Bundle getBundle(int categoryId) {
		Bundle bundle = new Bundle();
		bundle.putInt(CATEGORYID, categoryId);
		return bundle;
	}

	/**
	 * Yields 0 both when no arguments were set and when the key is absent.
	 */
	private int getCategoryId() {
		int categoryId = 0;
		if (getArguments() != null) {
			categoryId = getArguments().getInt(CATEGORYID, 0);
		}
		return categoryId;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		titleBar = (TitleBar) getActivity().getSystemService(
				"titlebar_service");
		bbsService = AbstractBBSService.newInstance_2(getActivity());

		myAdapter = new MyPostsReplyAdapter(getActivity());

		// Loads page 1 before the view exists; onActivityCreated() draws a result that has already
		// arrived.
		refresh();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.listview_columns, container,
				false);
		contentView.findViewById(R.id.search_layout).setVisibility(View.GONE);
		pullToRefreshListView = (PullToRefreshListView) contentView
				.findViewById(com.valteza.api.R.id.listView);
		pullToRefreshListView.setBackgroundResource(R.color.bg_gray);
		
		// Padding and divider height are given in dp and converted to pixels for the current
		// screen by dp2px().
		pullToRefreshListView.setPadding(dp2px(6), dp2px(5), dp2px(4), dp2px(5));
		pullToRefreshListView.getRefreshableView().setDividerHeight(dp2px(10));
		pullToRefreshListView.setOnRefreshListener(this);
		// Starts with pull-down only; updateView switches to BOTH once a loaded result shows that
		// more rows remain.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullToRefreshListView.setAdapter(myAdapter);
		pullToRefreshListView.setOnItemClickListener(this);
		pullToRefreshListView.getRefreshableView().setChoiceMode(
				ListView.CHOICE_MODE_NONE);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setContentView(contentView);

		// Set before updateView() is called, because updateView() does nothing while the flag is
		// false.
		createView = true;
		if (hasData()) {
			updateView();
		}
	}

	private boolean hasData() {
		return postListResult != null;
	}

	/**
	 * pagerCount is summed across merged pages in more(). With dataCount 30, pagerCount values of
	 * 10, 10 and 10 give sums of 10 and 20, which keep pull-up on, then 30, which turns it off.
	 */
	private boolean hasMore() {
		return postListResult != null
				&& postListResult.dataCount > postListResult.pagerCount;
	}

	@Override
	public void refresh() {
		super.refresh();

		// The progress state is shown only when nothing is on screen yet.
		if (createView && !hasData()) {
			setContentEmpty(true);
			setContentShown(false);
		}

		AsyncHelper.getInstance().async(new Callable<PostListResult>() {
			@Override
			public PostListResult call() throws Exception {
				return bbsService.getCollect(2, 1, -1);
			}
		}, new AsyncHelper.UIRunnable<PostListResult>() {

			@Override
			public void onPreExecute() {

			}

			@Override
			public void run(PostListResult t) {
				// A failed or null response leaves the old result and page in place; updateView
				// then redraws the old result or, with nothing stored, shows the network error.
				if (t != null && t.resultCode == 0) {
					page = 1;
					postListResult = t;
				}
				updateView();
			}
		});
	}

	/**
	 * Last page merged into postListResult; refresh() resets it to 1 on success, and more()
	 * advances it only on success.
	 */
	int page = 1;

	public void more() {
		if (createView && !hasData()) {
			setContentEmpty(true);
			setContentShown(false);
		}
		AsyncHelper.getInstance().async(new Callable<PostListResult>() {
			@Override
			public PostListResult call() throws Exception {
				// Asks for the page after the last one merged.
				return bbsService.getCollect(2, page + 1, -1);
			}
		}, new AsyncHelper.UIRunnable<PostListResult>() {

			@Override
			public void onPreExecute() {

			}

			@Override
			public void run(PostListResult t) {
				// New rows are appended to the stored list, so page 1 with 10 rows plus 10
				// returned rows gives 20 rows and page 2.
				if (t != null && t.resultCode == 0) {
					page++;
					postListResult.data.addAll(t.data);
					postListResult.pagerCount += t.pagerCount;
					postListResult.dataCount = t.dataCount;
				}
				updateView();
			}
		});
	}

	private boolean createView = false;

	private void updateView() {
		if (createView) {
			if (hasData()) {
				// Ends the running pull indicator before the list is redrawn.
				pullToRefreshListView.onRefreshComplete();
				myAdapter.setPostListResult(postListResult);
				myAdapter.notifyDataSetChanged();

				if (hasMore()) {
					pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				} else {
					pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
				setContentEmpty(false);
				setContentShown(true);
			} else {
				setContentEmpty(true);
				setNetworkError(true);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Load callbacks that finish later then skip updateView's view changes.
		createView = false;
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
		// Positions include the list's header views. For example, one header and position 3 give
		// adapter item 2; a negative result means a header was tapped, and the tap is ignored.
		int headerCnt = pullToRefreshListView.getRefreshableView()
				.getHeaderViewsCount();
		position = position - headerCnt;

		if (position >= 0) {
			PostBean postBean = myAdapter.getItem(position);

			// The post id goes into the bundle built by PostFragment.getBundle, passed under the
			// bundleExtra1 extra along with the title and class name.
			Intent intent = new Intent(getActivity(), ContainerActivity.class);
			intent.putExtra("title", getString(R.string.community_postTitle));
			intent.putExtra("className",
					PostFragment.class.getName());
			intent.putExtra("bundleExtra1",
					PostFragment.getBundle(postBean.id));
			startActivity(intent);
		}
	}
	
	/**
	 * applyDimension multiplies dp by the display density, and the int cast truncates: 5 dp at
	 * density 2.75 is 13.75, which gives 13 px.
	 */
	private int dp2px(int dp) {
	    return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

}
