/*
 * Shows a paged list of forum posts for one category, taken from the fragment arguments, with a
 * search box and a title-bar menu for sending a post. refresh loads page 1 on a background thread
 * and replaces the stored result. more loads the next page and merges it into that result, and
 * both then call updateView on the UI thread. The createView flag, set in onActivityCreated and
 * cleared in onDestroyView, gates the view changes, so a load started in onCreate before views
 * exist only stores data. Pull-down calls refresh, pull-up calls more, and updateView turns
 * pull-up on only while hasMore reports further rows.
 */
package com.valteza.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.activity.ContainerActivity;
import com.valteza.adapter.PostsAdapter;
import com.valteza.api.bean.bbs.PostBean;
import com.valteza.api.bean.bbs.PostListResult;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.activity.i.TitleBar;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.service.impl.AbstractBBSService;
import com.valteza.tools.OpenActivityHelper;
import com.valteza.worklearn.R;

import java.util.concurrent.Callable;

/**
 * 课栏中的帖子列表
 */
public class PostsFragment extends ProgressFragment implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {
	private AbstractBBSService bbsService;
	private static final String CATEGORYID = "categoryId";

	private PullToRefreshListView pullToRefreshListView;
	private PostsAdapter myAdapter;
	private View contentView;

	/**
	 * True only between onActivityCreated and onDestroyView; updateView and the empty-state calls
	 * in refresh and more check it, so async results that arrive without views only update
	 * postListResult.
	 */
	private boolean createView = false;
	/**
	 * Accumulated result across all loaded pages; null until the first successful load, which is
	 * what hasData tests, and more appends into its data list.
	 */
	private PostListResult postListResult;
	private TitleBar titleBar;
	private View rightMenu;

	/**
	 * The category id stored here is read back by getCategoryId; without arguments that id falls
	 * back to 0.
	 */
	public static Fragment newFragment(int categoryId) {
		PostsFragment fragment = new PostsFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(CATEGORYID, categoryId);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Returns the same arguments newFragment would set, for callers that attach the bundle to the
	 * fragment themselves.
	 */
	public static Bundle getBundle(int categoryId) {
		Bundle bundle = new Bundle();
		bundle.putInt(CATEGORYID, categoryId);
		return bundle;
	}

	private int getCategoryId() {
		return getArguments() != null ? getArguments().getInt(CATEGORYID, 0) : 0;
	}

	/**
	 * Nothing here writes rootCategoryId into the arguments; it is read only if a caller put it
	 * there, otherwise 0, and is forwarded to the send-post screen.
	 */
	private int getRootCategoryId() {
		return getArguments() != null ? getArguments().getInt("rootCategoryId", 0) : 0;
	}

	private AutoCompleteTextView auto_content;
	private ImageView iv_search;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleBar = (TitleBar) getActivity().getSystemService("titlebar_service");
		bbsService = AbstractBBSService.newInstance_2(getActivity());
		myAdapter = new PostsAdapter(getActivity());
		// Loading starts before any view exists; because updateView does nothing until createView
		// is true, a result that arrives that early is only stored.
		refresh();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.listview_columns, container, false);
		auto_content = (AutoCompleteTextView) contentView.findViewById(R.id.et_book_search_content);
		auto_content.setHint(getString(R.string.search_key));
		iv_search = (ImageView) contentView.findViewById(R.id.iv_book_search_button);
		iv_search.setOnClickListener(this);

		pullToRefreshListView = (PullToRefreshListView) contentView.findViewById(com.valteza.api.R.id.listView);
		pullToRefreshListView.setOnRefreshListener(this);
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullToRefreshListView.setAdapter(myAdapter);
		pullToRefreshListView.setOnItemClickListener(this);
		pullToRefreshListView.getRefreshableView().setChoiceMode(ListView.CHOICE_MODE_NONE);

		// Inflated without a parent because it is attached to the title bar in onActivityCreated
		// and removed again in onDestroyView.
		rightMenu = inflater.inflate(R.layout.sendpost_menu, null);
		rightMenu.findViewById(R.id.tv_sendPost).setOnClickListener(this);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(contentView);
		titleBar.addRightMenu(rightMenu);
		createView = true;
	}

	private boolean hasData() {
		return postListResult != null;
	}

	private boolean hasMore() {
		// Rows remain while the server total dataCount exceeds pagerCount, which more sums page by
		// page; e.g. dataCount 45 after two pages of pagerCount 20 gives 45 > 40, so pull-up stays
		// enabled.
		return postListResult != null && postListResult.dataCount > postListResult.pagerCount;
	}

	@Override
	public void refresh() {
		super.refresh();
		// The loading state is shown only when nothing has loaded yet, so a pull-to-refresh over
		// existing rows keeps them visible.
		if (createView && !hasData()) {
			setContentEmpty(true);
			setContentShown(false);
		}
		AsyncHelper.getInstance().async(new Callable<PostListResult>() {
			@Override
			public PostListResult call() throws Exception {
				return bbsService.getPost(getCategoryId(), 1, -1);
			}
		}, new AsyncHelper.UIRunnable<PostListResult>() {
			@Override
			public void onPreExecute() {
			}

			@Override
			public void run(PostListResult t) {
				// A failed or null response leaves the previous result and page untouched, but
				// updateView still runs so that the existing rows or the network-error state are
				// shown again.
				if (t != null && t.resultCode == 0) {
					page = 1;
					postListResult = t;
				}
				updateView();
			}
		});
	}

	/**
	 * Number of the last page merged into postListResult; refresh resets it to 1, and it advances
	 * only when a more request succeeds.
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
				// Asks for the page after the last merged one; page itself changes only on the UI
				// thread once that response succeeds.
				return bbsService.getPost(getCategoryId(), page + 1, -1);
			}
		}, new AsyncHelper.UIRunnable<PostListResult>() {
			@Override
			public void onPreExecute() {
			}

			@Override
			public void run(PostListResult t) {
				if (t != null && t.resultCode == 0) {
					page++;
					// Appends the new posts and keeps the latest total, so hasMore compares the
					// updated total against the summed page counts.
					postListResult.data.addAll(t.data);
					postListResult.pagerCount += t.pagerCount;
					postListResult.dataCount = t.dataCount;
				}
				updateView();
			}
		});
	}

	private void updateView() {
		if (createView) {
			if (hasData()) {
				// A successful response with no posts replaces the list with a message layout
				// instead of the pull-to-refresh list.
				if (postListResult.data != null && postListResult.data.size() > 0) {
					pullToRefreshListView.onRefreshComplete();
					myAdapter.setPostListResult(postListResult);
					myAdapter.notifyDataSetChanged();
					// Pull from the end is enabled only while hasMore is true, so
					// onPullUpToRefresh cannot request beyond the last page.
					if (hasMore()) {
						pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
					} else {
						pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
				} else {
					View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_category_null, null);
					TextView tv_category_null = (TextView) view.findViewById(R.id.tv_null_content);
					tv_category_null.setText(R.string.this_category_no_post);
					setContentView(view);
				}
				setContentEmpty(false);
				setContentShown(true);
			} else {
				// Reached only while no response has succeeded, because postListResult is assigned
				// only on success.
				setContentEmpty(true);
				setNetworkError(true);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_sendPost:
			// Sending a post requires a logged-in user; without one, the login screen opens
			// instead.
			if (bbsService.getCurrentUser() == null) {
				OpenActivityHelper.login(getActivity());
			} else {
				// ContainerActivity shows the fragment named by className, with the title and the
				// bundle under bundleExtra1; both category ids pass through to SendPostFragment.
				Intent intent = new android.content.Intent(getActivity(), ContainerActivity.class);
				intent.putExtra("title", getString(R.string.sendPost));
				intent.putExtra("className", SendPostFragment.class.getName());
				Bundle bundle = SendPostFragment.getBundle(getCategoryId());
				bundle.putInt("rootCategoryId", getRootCategoryId());
				intent.putExtra("bundleExtra1", bundle);
				startActivity(intent);
			}
			break;
		case R.id.iv_book_search_button:
			String content = auto_content.getText().toString();
			// An empty query shows a toast and opens nothing; whitespace-only text still counts as
			// content and is searched.
			if (content == null || "".equals(content)) {
				Toast.makeText(getActivity(), getString(R.string.search_content_can_not_null), Toast.LENGTH_SHORT).show();
			} else {
				toSearch(content);
			}
			break;
		}
	}

	private void toSearch(String content) {
		Intent intent = new Intent(getActivity(), ContainerActivity.class);
		intent.putExtra("title", getString(R.string.search_result));
		intent.putExtra("className", ColumnSearchResultFragment.class.getName());
		Bundle mBundle = new Bundle();
		mBundle.putString("key", content);
		intent.putExtra("bundleExtra1", mBundle);
		startActivity(intent);
	}

	@Override
	public void onDestroyView() {
		// Removes the menu that onActivityCreated added, before the superclass tears down the
		// views, so the title bar does not keep this fragment's menu.
		titleBar.removeRightMenu(rightMenu);
		super.onDestroyView();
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
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Header rows shift the click positions, so the header count is subtracted to get the
		// adapter index, and clicks on a header are ignored.
		int count = pullToRefreshListView.getRefreshableView().getHeaderViewsCount();
		if(position >=count){
			PostBean postBean = myAdapter.getItem(position-count);
			Intent intent = new Intent(getActivity(), ContainerActivity.class);
			intent.putExtra("title", getString(R.string.community_postTitle));
			intent.putExtra("className", PostFragment.class.getName());
			intent.putExtra("bundleExtra1", PostFragment.getBundle(postBean.id));
			startActivity(intent);
		}
	}
}
