/*
 * Shows the columns the user follows in a pull-to-refresh expandable list, loads them page by page
 * through BBSService on a background thread, and lets each row's switch follow or unfollow a
 * column. Loading starts in onCreate, before any view exists, so results are cached in
 * columnListResult and drawn only once the createView flag says the content view is installed;
 * onActivityCreated draws data that arrived early. While the view lives, the title bar carries an
 * edit/cancel button that toggles the adapter's edit mode, and a child click opens a posts list or
 * a sub-column list in ContainerActivity.
 */
package com.valteza.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.valteza.activity.ContainerActivity;
import com.valteza.adapter.MyAttentionColumnsAdapter;
import com.valteza.api.bean.Result;
import com.valteza.api.bean.bbs.ColumnBean;
import com.valteza.api.bean.bbs.ColumnListResult;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.activity.i.TitleBar;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.service.BBSService;
import com.valteza.service.impl.AbstractBBSService;
import com.valteza.worklearn.R;

import java.util.concurrent.Callable;

public class MyAttentionColumnsFragment extends ProgressFragment implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ExpandableListView>,
		ExpandableListView.OnChildClickListener {
	private static final String CATEGORYID = "categoryId";

	public static Fragment newFragment(int categoryId) {
		Fragment fragment = new MyAttentionColumnsFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(CATEGORYID, categoryId);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Builds the same argument bundle that newFragment attaches, for callers that create the
	 * fragment from a bundle themselves.
	 */
	public static Bundle getBundle(int categoryId) {
		Bundle bundle = new Bundle();
		bundle.putInt(CATEGORYID, categoryId);
		return bundle;
	}

	/**
	 * Falls back to 0 when there are no arguments or the key is absent.
	 */
	private int getCategoryId() {
		if (getArguments() != null) {
			return getArguments().getInt(CATEGORYID, 0);
		}
		return 0;
	}

	private PullToRefreshExpandableListView pullToRefreshListView;
	private BBSService bbsService;
	private View contentView;
	private MyAttentionColumnsAdapter myAdapter;
	/**
	 * Last successfully loaded list, into which later pages are appended; null means nothing to
	 * draw yet.
	 */
	private ColumnListResult columnListResult;
	private TitleBar titleBar;
	private View rightMenu;
	/**
	 * True between onActivityCreated and onDestroyView; refresh, more and updateView check it so
	 * async results arriving outside that window touch no views.
	 */
	private boolean createView = false;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleBar = (TitleBar) getActivity().getSystemService(
				"titlebar_service");
		bbsService = AbstractBBSService.newInstance(getActivity());
		myAdapter = new MyAttentionColumnsAdapter(getActivity()) {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					final boolean isChecked) {
				final boolean collect = isChecked;
				// The row's bean comes from the switch's tag.
				final ColumnBean columnBean = (ColumnBean) buttonView.getTag();
				AsyncHelper.getInstance().async(
						new Callable<Boolean>() {

							@Override
							public Boolean call() throws Exception {
								Result result;
								if (collect) {
									result = bbsService
											.collect(columnBean.id,
													2,
													-1);
								} else {
									result = bbsService.cancelCollect(
											columnBean.id,
											2, -1);
								}
								// The callable returns the state the column ends up in: the
								// requested state when resultCode is 0, otherwise the opposite, so
								// a null result or any other code counts as failure.
								if (result != null) {
									if (result.resultCode == 0) {
										return collect;
									} else {
										return !collect;
									}
								} else {
									return !collect;
								}

							}

						}, new AsyncHelper.UIRunnable<Boolean>() {
							// Non-cancelable, so the user cannot act again while the request runs.
							ProgressDialog progressDialog = new ProgressDialog(
									getActivity()) {
								@Override
								public void show() {
									setCancelable(false);
									setMessage(collect ? "关注中..."
											: "取消关注中...");
									super.show();
								};
							};

							@Override
							public void onPreExecute() {
								progressDialog.show();
							};

							@Override
							public void run(Boolean isCollect) {
								progressDialog.dismiss();
								// Stores the resulting state on the bean, so on failure it goes
								// back to what it was before the switch was flipped.
								columnBean.isFocus = isCollect ? 1
										: 0;
								// Requested and resulting states match only on success; e.g.
								// collect true with resultCode 3 yields false and falls to the
								// failure branch.
								if ((collect && isCollect)) {
									Toast.makeText(getActivity(), "关注成功",
											Toast.LENGTH_LONG).show();
									// Dropping the cached list makes updateView show the empty
									// state until refresh() returns the list with the new follow
									// state.
									columnListResult = null;
									updateView();
									refresh();
								} else if ((!collect && !isCollect)) {
									Toast.makeText(getActivity(), "取消关注成功",
											Toast.LENGTH_LONG).show();
									columnListResult = null;
									updateView();
									refresh();
								} else {
									Toast.makeText(getActivity(),
											collect ? "关注失败" : "取消关注失败",
											Toast.LENGTH_LONG).show();
									// Redraws so the switch returns to the state stored on the
									// bean.
									notifyDataSetChanged();
								}
							}
						});
			}
		};
		// Starts the first load before the view exists; updateView skips drawing until createView
		// is set.
		refresh();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			final Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.listview_attentioncolumns,
				container, false);
		pullToRefreshListView = (PullToRefreshExpandableListView) contentView
				.findViewById(com.valteza.api.R.id.listView);
		pullToRefreshListView.getRefreshableView().setDivider(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		pullToRefreshListView
				.getRefreshableView()
				.setDividerHeight(
						(int) TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP, 2,
								getResources().getDisplayMetrics()));
		pullToRefreshListView.setOnRefreshListener(this);
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullToRefreshListView.getRefreshableView().setAdapter(myAdapter);
		pullToRefreshListView.getRefreshableView().setOnChildClickListener(this);
		pullToRefreshListView.getRefreshableView().setChoiceMode(
				ExpandableListView.CHOICE_MODE_NONE);
		// Added to the title bar only in onActivityCreated and removed in onDestroyView, so the
		// button shows exactly while the view does.
		rightMenu = inflater.inflate(R.layout.book_history_right_menu, null);
		rightMenu.findViewById(R.id.tv_book_history_edit).setOnClickListener(
				this);
		// The base class builds its own container; contentView is installed into it in
		// onActivityCreated.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(contentView);
		titleBar.addRightMenu(rightMenu);
		createView = true;
		if (hasData()) {
			updateView();
		}
	}

	/**
	 * Only a result with resultCode 0 counts; failed loads are never stored.
	 */
	private boolean hasData() {
		return columnListResult != null
				&& columnListResult.resultCode == 0;
	}

	/**
	 * E.g. dataCount 25 with pagerCount 10 after the first page means more to load; pages of 10
	 * and 5 raise pagerCount to 25 and hasMore turns false.
	 */
	private boolean hasMore() {
		return columnListResult != null
				&& columnListResult.dataCount > columnListResult.pagerCount;
	}

	@Override
	public void refresh() {
		super.refresh();
		// Before the first successful load, show the loading state rather than an empty list.
		if (createView && !hasData()) {
			setContentEmpty(true);
			setContentShown(false);
		}
		AsyncHelper.getInstance().async(new Callable<ColumnListResult>() {

			@Override
			public ColumnListResult call() throws Exception {
				// Always fetches page 1; on success it replaces the whole cached list and resets
				// page.
				return bbsService.attentionColumn(1, -1);
			}
		}, new AsyncHelper.UIRunnable<ColumnListResult>() {

			@Override
			public void onPreExecute() {
			}

			@Override
			public void run(ColumnListResult t) {
				if (t != null && t.resultCode == 0) {
					page = 1;
					columnListResult = t;
				}
				updateView();
			}
		});
	}

	/**
	 * Last page merged into columnListResult; more() requests page + 1.
	 */
	int page = 1;

	/**
	 * Called on pull-up, which updateView enables only while hasMore is true.
	 */
	public void more() {
		if (createView && !hasData()) {
			setContentEmpty(true);
			setContentShown(false);
		}
		AsyncHelper.getInstance().async(new Callable<ColumnListResult>() {

					@Override
					public ColumnListResult call() throws Exception {
						return bbsService.attentionColumn(page + 1,
								-1);
					}
				}, new AsyncHelper.UIRunnable<ColumnListResult>() {

					@Override
					public void onPreExecute() {
					}

					@Override
					public void run(ColumnListResult t) {
						if (t != null && t.resultCode == 0 && columnListResult != null) {
							page++;
							// This appends to the list already loaded, so it needs an earlier
							// successful refresh(); with columnListResult null the page is skipped.
							columnListResult.data.addAll(t.data);
							columnListResult.pagerCount += t.pagerCount;
							// pagerCount sums the counts of all loaded pages while dataCount takes
							// the latest total, which is what hasMore compares.
							columnListResult.dataCount = t.dataCount;
						}
						updateView();
					}
				});
	}

	private void updateView() {
		if (createView) {
			if (hasData()) {
				// An empty list leaves nothing to edit, so edit mode is switched off and the
				// button label reset.
				if (columnListResult.data == null || columnListResult.data.size() == 0) {
					TextView tv = (TextView) rightMenu.findViewById(R.id.tv_book_history_edit);
					tv.setText(R.string.edit);
					myAdapter.setEdit(false);
				} 
				// Ends any pull in progress before rebinding the adapter.
				pullToRefreshListView.onRefreshComplete();
				myAdapter.setColumnListResult(columnListResult);
				myAdapter.notifyDataSetChanged();
				// BOTH enables pull-up for more(); PULL_FROM_START allows only reloading.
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
		case R.id.tv_book_history_edit:
			String value = ((TextView) v).getText().toString();
			// The button reads its own label to know the mode: the edit text means edit mode is
			// off, so it switches to cancel and turns it on, and the reverse.
			if (value.equals(getString(R.string.edit))) {
				((TextView) v).setText(R.string.cance);
				myAdapter.setEdit(true);
				myAdapter.notifyDataSetChanged();
			} else {
				((TextView) v).setText(R.string.edit);
				myAdapter.setEdit(false);
				myAdapter.notifyDataSetChanged();
			}
			break;
		}
	}

	@Override
	public void onDestroyView() {
		titleBar.removeRightMenu(rightMenu);
		super.onDestroyView();
		// Cleared after teardown so later async results leave views alone.
		createView = false;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
		refresh();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
		more();
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		ColumnBean columnBean = myAdapter.getChild(groupPosition, childPosition);
		Intent intent = new Intent(getActivity(), ContainerActivity.class);
		intent.putExtra("title", columnBean.name);
		// isLeaf 1 opens the column's posts, any other value its sub-columns; ContainerActivity
		// receives the fragment class name and its argument bundle as extras.
		if (columnBean.isLeaf == 1) {
			intent.putExtra("className", PostsFragment.class.getName());
			intent.putExtra("bundleExtra1", PostsFragment.getBundle(columnBean.id));
		} else {
			intent.putExtra("className", ColumnsFragment.class.getName());
			intent.putExtra("bundleExtra1", ColumnsFragment.getBundle(columnBean.id));
		}
		startActivity(intent);
		return true;
	}
}
