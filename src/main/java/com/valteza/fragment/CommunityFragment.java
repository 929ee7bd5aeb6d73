/*
 * Shows the community home: a list of forum columns under a header that displays the signed-in
 * user or a login prompt, with per-user counts handed to the adapter. Two async loads feed it.
 * refresh() fetches the column list and refreshUserInfo() gathers five counts, and each stores its
 * result in a field and calls updateView(). A load can finish before or after the view exists, so
 * updateView() draws only while createView is true, and onActivityCreated redraws any stored
 * result. One shared observer reruns the header and counts when the BBS service reports a login or
 * user-info change.
 */
package com.valteza.fragment;

import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.valteza.activity.ContainerActivity;
import com.valteza.activity.MainActivity;
import com.valteza.adapter.CommunityAdapter;
import com.valteza.api.bean.ListResult;
import com.valteza.api.bean.bbs.ColumnBean;
import com.valteza.api.bean.bbs.ColumnListResult;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.activity.i.TitleBar;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.comm.test.view.PullToRefreshStickyListHeadersListView;
import com.valteza.comm.util.BitmapUtils;
import com.valteza.service.bean.user.UserBean;
import com.valteza.service.impl.AbstractBBSService;
import com.valteza.worklearn.R;

import java.util.concurrent.Callable;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Serves as its own item-click, pull-to-refresh, header-click and menu listener; through
 * MainFragment.CallBack the host can call refresh, createMenu and destroyMenu.
 */
public class CommunityFragment extends ProgressFragment implements
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<StickyListHeadersListView>,
		MainFragment.CallBack, View.OnClickListener {
	View headerView;
	CommunityAdapter communityAdapter;
	AbstractBBSService bbsService;
	PullToRefreshStickyListHeadersListView listView;
	View contentView;
	boolean createView = false;
	/**
	 * The header and the counts both depend on the current user, so they are redone together;
	 * updateView here redraws the header at once, and the counts follow when the async load
	 * returns.
	 */
	DataSetObserver dataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			super.onChanged();
			refreshUserInfo();
			updateView();
		}
	};
	/**
	 * Column names that saveUserOperate matches to choose the operation code it records.
	 */
	private final String ASK = "问吧";
	private final String FORUM = "讨论区";
	private final String SHARING = "分享区";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The observers are registered here and removed in onDestroy, so a recreated view still
		// follows login and user-info changes.
		bbsService = AbstractBBSService.newInstance(getActivity());
		bbsService.registerLoginObserver(dataSetObserver);
		bbsService.registerUserInfoObserver(dataSetObserver);
		// Both loads start before any view is built, so data can be ready when the view appears.
		refreshUserInfo();
		refresh();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fragment_community, container,
				false);
		listView = (PullToRefreshStickyListHeadersListView) contentView
				.findViewById(R.id.list);
		// The header takes the list's first positions, which onItemClick skips by counting header
		// views.
		headerView = inflater.inflate(R.layout.head_community, null);
		headerView.findViewById(R.id.tv_login).setOnClickListener(this);
		headerView.findViewById(R.id.iv_face).setOnClickListener(this);
		listView.getRefreshableView().addHeaderView(headerView);
		communityAdapter = new CommunityAdapter(getActivity());
		listView.getRefreshableView().setAdapter(communityAdapter);
		listView.getRefreshableView().setOnItemClickListener(this);
		listView.setOnRefreshListener(this);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(contentView);
		createView = true;
		// Results that arrived before this view existed are shown now.
		if (hasData()) {
			updateView();
		}
	}

	private boolean hasData() {
		return columnListResult != null;
	}

	ColumnListResult columnListResult;
	/**
	 * Filled by refreshUserInfo: indices 0, 1, 2 and 4 hold collect totals for types 1, 2, 3 and
	 * 4, and index 3 holds the attention-column total.
	 */
	int[] counts = new int[5];

	private void refreshUserInfo() {
		AsyncHelper.getInstance().async(new Callable<int[]>() {
			// A missing result or a non-zero resultCode counts as 0, so one failed query does not
			// spoil the other counts.
			private int getCount(ListResult result) {
				return result != null && result.resultCode == 0 ? result.dataCount
						: 0;
			}

			@Override
			public int[] call() throws Exception {
				int[] counts = new int[5];
				// Page 1 with page size Integer.MAX_VALUE asks for everything in one page; only
				// dataCount is read.
				counts[0] = getCount(bbsService.getCollect(1, 1,
						Integer.MAX_VALUE));
				counts[1] = getCount(bbsService.getCollect(2, 1,
						Integer.MAX_VALUE));
				counts[2] = getCount(bbsService.getCollect(3, 1,
						Integer.MAX_VALUE));
				counts[3] = getCount(bbsService.attentionColumn(1,
						Integer.MAX_VALUE));
				counts[4] = getCount(bbsService.getCollect(4, 1,
						Integer.MAX_VALUE));
				return counts;
			}
		}, new AsyncHelper.UIRunnable<int[]>() {
			@Override
			public void run(int[] result) {
				counts = result;
				updateView();
			}

			@Override
			public void onPreExecute() {
			}
		});
	}

	@Override
	public void refresh() {
		// Progress takes the place of the content only before the first result; later pull
		// refreshes keep the current list visible.
		if (createView && !hasData()) {
			setContentEmpty(true);
			setContentShown(false);
		}
		AsyncHelper.getInstance().async(new Callable<ColumnListResult>() {
			@Override
			public ColumnListResult call() throws Exception {
				return bbsService.getColumn(0, 1, Integer.MAX_VALUE);
			}
		}, new AsyncHelper.UIRunnable<ColumnListResult>() {
			@Override
			public void run(ColumnListResult result) {
				columnListResult = result;
				updateView();
			}

			@Override
			public void onPreExecute() {
			}
		});
	}

	/**
	 * Needs createView because headerView, listView and the adapter exist only after onCreateView;
	 * before that the call does nothing and the stored data waits.
	 */
	private void updateView() {
		if (createView) {
			UserBean bean = bbsService.getCurrentUser();
			TextView tv_login = (TextView) headerView.findViewById(R.id.tv_login);
			TextView tv_name = (TextView) headerView.findViewById(R.id.tv_name);
			TextView tv_username = (TextView) headerView.findViewById(R.id.tv_username);
			ImageView iv_face = (ImageView) headerView.findViewById(R.id.iv_face);
			// A null user means nobody is signed in, so the login prompt is shown and the face
			// goes back to the default drawable.
			if (bean != null) {
				tv_login.setVisibility(View.INVISIBLE);
				tv_name.setVisibility(View.VISIBLE);
				tv_name.setText(bean.name);
				tv_username.setVisibility(View.VISIBLE);
				tv_username.setText("账号:" + bean.userName);
				imageLoader.displayImage(bean.picUrl, iv_face, options);
			} else {
				tv_login.setVisibility(View.VISIBLE);
				tv_name.setVisibility(View.INVISIBLE);
				tv_name.setText("");
				tv_username.setVisibility(View.INVISIBLE);
				tv_username.setText("账号:");
				iv_face.setImageResource(R.drawable.face2);
			}
			// Counts and columns are handed over only once the column list has arrived; a null
			// result from getColumn shows the network-error state instead.
			if (hasData()) {
				communityAdapter.setCounts(counts);
				communityAdapter.setColumnList(columnListResult);
				communityAdapter.notifyDataSetChanged();
				setContentEmpty(false);
				setContentShown(true);
			} else {
				setContentEmpty(true);
				setNetworkError(true);
			}
			// Runs in both branches, so the pull indicator stops even when the load failed.
			listView.onRefreshComplete();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position includes header rows, so with one header a tap at position 3 maps to adapter
		// item 2; taps on the headers themselves are ignored.
		int headCount = listView.getRefreshableView().getHeaderViewsCount();
		if (position < headCount)
			return;
		ColumnBean bean = communityAdapter.getItem(position - headCount);
		Intent intent = new Intent(getActivity(), ContainerActivity.class);
		intent.putExtra("title", bean.name);
		saveUserOperate(bean.name);
		// Leaf columns open a post list and other columns a nested column list; both set
		// rootCategoryId to the tapped column's id.
		if (bean.isLeaf == 1) {
			intent.putExtra("className", PostsFragment.class.getName());
			Bundle bundle = PostsFragment.getBundle(bean.id);
			bundle.putInt("rootCategoryId", bean.id);
			intent.putExtra("bundleExtra1", bundle);
		} else {
			intent.putExtra("className", ColumnsFragment.class.getName());
			Bundle bundle = ColumnsFragment.getBundle(bean.id);
			bundle.putInt("rootCategoryId", bean.id);
			intent.putExtra("bundleExtra1", bundle);
		}
		startActivity(intent);
	}

	private void saveUserOperate(String name) {
		// Only the ask name is compared with spaces removed, so a spaced label still matches; the
		// other two must match exactly, and a name that matches none records nothing.
		if (ASK.equals(name.replaceAll(" ", ""))) {
			bbsService.saveUserOperate("COMMUNITY_ASK_ZONE");
		} else if (FORUM.equals(name)) {
			bbsService.saveUserOperate("COMMUNITY_FORUM");
		} else if (SHARING.equals(name)) {
			bbsService.saveUserOperate("COMMUNITY_SHARING_ZONE");
		}
	}

	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<StickyListHeadersListView> refreshView) {
		refreshUserInfo();
		refresh();
	}

	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase<StickyListHeadersListView> refreshView) {

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		createView = false;
	}

	@Override
	public void onDestroy() {
		// Undoes the registration in onCreate so the service stops calling back into this
		// fragment.
		bbsService.unregisterLoginObserver(dataSetObserver);
		bbsService.unregisterUserInfoObserver(dataSetObserver);
		super.onDestroy();
	}

	@Override
	public void createMenu(TitleBar titleBar) {
		// The title bar stays hidden while this fragment is active and comes back in destroyMenu;
		// full-screen touch mode lets the sliding menu open with a swipe from anywhere.
		titleBar.getTitleBarView().getView().setVisibility(View.GONE);
		SlidingMenu menu = ((MainActivity) getActivity()).getSlidingMenu();
		if (menu != null) {
			menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		}
	}

	@Override
	public void destroyMenu(TitleBar titleBar) {
		titleBar.getTitleBarView().getView().setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_login:
			Intent intent = new Intent(getActivity(), ContainerActivity.class);
			intent.putExtra("title", getString(R.string.login));
			intent.putExtra("className", LoginFragment.class.getName());
			startActivity(intent);
			break;
		case R.id.iv_face:
			// Tapping the avatar toggles the host's sliding menu, but only when the host is a
			// MainActivity.
			if (getActivity() instanceof MainActivity) {
				((MainActivity) getActivity()).toggle();
			}
			break;

		default:
			break;
		}
	}

	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Empty or failed avatar URLs fall back to face2; a loaded image is made round, padded by 2
	 * pixels on each side and combined with the face2_border drawable.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.face2)
			.showImageOnFail(R.drawable.face2).displayer(new BitmapDisplayer() {
				@Override
				public void display(Bitmap bitmap, ImageAware imageAware,
						LoadedFrom loadedFrom) {
					imageAware.setImageBitmap(BitmapUtils.createBitmap(BitmapUtils.addPadding(BitmapUtils.toRoundBitmap(bitmap), new int[]{2,2,2,2}),BitmapFactory.decodeResource(getResources(), R.drawable.face2_border)));
				}
			}).build();
}
