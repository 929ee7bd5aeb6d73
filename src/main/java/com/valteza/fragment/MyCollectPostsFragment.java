/*
 * Shows the user's collected forum posts in a pull-to-refresh list, with paging and a multi-select
 * edit mode for cancelling collections. refresh() and more() fetch pages off the UI thread and
 * store or append them in postListResult. updateView() draws that data only once createView is
 * true, so results that arrive before the view exists are drawn later by onActivityCreated. An
 * edit toggle in the title bar switches the list to multiple choice, and a confirm dialog started
 * for a result leads to delete(). After a successful delete the list is reloaded from page 1.
 */
package com.valteza.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.activity.ContainerActivity;
import com.valteza.activity.DialogActivity;
import com.valteza.adapter.PostsAdapter;
import com.valteza.api.bean.Result;
import com.valteza.api.bean.bbs.PostBean;
import com.valteza.api.bean.bbs.PostListResult;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.activity.i.TitleBar;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.service.BBSService;
import com.valteza.service.impl.AbstractBBSService;
import com.valteza.worklearn.R;

import java.util.concurrent.Callable;

public class MyCollectPostsFragment extends ProgressFragment implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView>,AdapterView.OnItemClickListener {
	/**
	 * Argument key shared by newFragment and getBundle, so getCategoryId reads the value the same
	 * way whichever one built the arguments.
	 */
	private static final String CATEGORYID = "categoryId";
	/**
	 * 创建当前fragment newInstance
	 */
	public static Fragment newFragment(int categoryId) {
		Fragment fragment = new MyCollectPostsFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(CATEGORYID, categoryId);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	/**
	 * 创建携带所需参数的bundle
	 */
	public static Bundle getBundle(int categoryId) {
		Bundle bundle = new Bundle();
		bundle.putInt(CATEGORYID, categoryId);
		return bundle;
	}

	/**
	 * 当前fragment是否创建完成
	 */
	private boolean createView = false;
	private View rightMenu;
	private View contentView;
	private TitleBar titleBar;
	private BBSService bbsService;
	private PostsAdapter myAdapter;
	private PullToRefreshListView pullToRefreshListView;
	/**
	 * Last page number merged into postListResult: set to 1 by a successful refresh and
	 * incremented by each successful more(), which asks for page + 1.
	 */
	int page = 1;
	/**
	 * Accumulated list; null means nothing loaded and makes hasData() false. It is replaced by
	 * refresh, appended to by more, and cleared after a delete.
	 */
	private PostListResult postListResult;
	
	/** 取得当前fragment参数 */
	private int getCategoryId() {
		// Falls back to 0 when there are no arguments or the key is absent.
		return getArguments() == null ? 0 : getArguments().getInt(
				CATEGORYID, 0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Title bar taken from the activity by service name; the menu, the title and edit-mode
		// prompts all go through it.
		titleBar = (TitleBar) getActivity().getSystemService(
				"titlebar_service");
		// 初始化BBSService,获取服务器帖子所需的数据
		bbsService = AbstractBBSService.newInstance(this.getActivity());
		// 创建myAdapter
		myAdapter = new PostsAdapter(getActivity());
		// Loading starts before the view exists; updateView ignores the result until createView is
		// true, and onActivityCreated draws any result already stored.
		refresh();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 初始化内容视图
		contentView = inflater.inflate(R.layout.listview_columns, container,false);
		// 隐藏搜索栏
		contentView.findViewById(R.id.search_layout).setVisibility(View.GONE);
		// 内容识图:pullToRefreshListView
		pullToRefreshListView = (PullToRefreshListView) contentView
				.findViewById(com.valteza.api.R.id.listView);
		// 下拉刷新
		pullToRefreshListView.setOnRefreshListener(this);
		// Only pull-down at first; updateView switches to BOTH, enabling pull-up paging, when
		// hasMore() is true.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullToRefreshListView.setAdapter(myAdapter);
		pullToRefreshListView.setOnItemClickListener(this);
		// NONE means a tap opens the post; onItemClick branches on this mode, and onClick switches
		// it to MULTIPLE for editing.
		pullToRefreshListView.getRefreshableView().setChoiceMode(ListView.CHOICE_MODE_NONE);
		//初始化右侧菜单
		rightMenu = inflater.inflate(R.layout.book_history_right_menu, null);
		rightMenu.findViewById(R.id.tv_book_history_edit).setOnClickListener(this);
		// Returns the ProgressFragment container, not contentView; contentView is installed in
		// onActivityCreated through setContentView.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 设置主要内容视图
		setContentView(contentView);
		//菜单按钮
		titleBar.addRightMenu(rightMenu);
		// Set only after the content view and menu are attached, because updateView touches those
		// views.
		createView = true;
		if (hasData()) {
			updateView();
		}
	}

	private void clearData() {
		postListResult = null;
	}

	private boolean hasData() {
		return postListResult != null;
	}

	private boolean hasMore() {
		// pagerCount holds the total of items loaded so far, summed by more(). Example: dataCount
		// 25 and one page of 10 gives 25 > 10, so there is more; after pages adding 10 and 5 it is
		// 25 > 25, false.
		return (postListResult != null && postListResult.dataCount > postListResult.pagerCount);
	}

	@Override
	public void refresh() {
		super.refresh();

		// 首次加载data == null，显示加载状态
		if (createView && !hasData()) {
			// The loading placeholder only appears when the view exists and no list is stored yet;
			// later refreshes keep the old list on screen.
			setContentEmpty(true);
			setContentShown(false);
		}
		AsyncHelper.getInstance().async(
				new Callable<PostListResult>() {

					@Override
					public PostListResult call() throws Exception {
						// A refresh requests the first page, replaces postListResult with
						// it and resets page to 1.
						return bbsService.getCollect(4, 1, -1);
					}
				}, new AsyncHelper.UIRunnable<PostListResult>() {
					@Override
					public void onPreExecute() {
					}
					@Override
					public void run(PostListResult t) {
						// 只有返回成功时才更新数据
						if (t != null && t.resultCode == 0) {
							// Failed or null results keep the previous list and page. updateView
							// still runs: it ends the pull state for a stored list, or shows the
							// network error when there is none.
							page = 1;
							postListResult = t;
						}
						updateView();
					}
				});
	}

	/**
	 * 加载更多
	 */
	public void more() {
		// 首次加载data == null，显示加载状态
		if (createView && !hasData()) {
			setContentEmpty(true);
			setContentShown(false);
		}
		AsyncHelper.getInstance().async(
				new Callable<PostListResult>() {
	
					@Override
					public PostListResult call() throws Exception {
						// 请求下一页
						return bbsService.getCollect(4, page + 1, -1);
					}
				}, new AsyncHelper.UIRunnable<PostListResult>() {
					@Override
					public void onPreExecute() {
					}
	
					@Override
					public void run(PostListResult t) {
						// 只有返回成功时才追加数据
						if (t != null && t.resultCode == 0) {
							// Example: page 1 with pagerCount 10 and dataCount 25, plus a page of
							// 10, gives page 2, pagerCount 20 and dataCount 25, so hasMore() stays
							// true.
							page++;
							postListResult.data.addAll(t.data);
							postListResult.pagerCount += t.pagerCount;
							postListResult.dataCount = t.dataCount;
						}
						updateView();
					}
					
				});
	}

	/**
	 * 更新ui
	 */
	private void updateView() {
		// Skipped while no view exists; the stored result is drawn by onActivityCreated instead.
		if (createView) {
			if (hasData()) {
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
				// Reached when postListResult is null, for example after a failed first load or
				// after clearData in delete.
				setContentEmpty(true);
				setNetworkError(true);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_book_history_edit:
			String text = ((TextView) v).getText().toString();
			// The button label holds the mode: the edit text means edit mode is off.
			if (text.equals(getString(R.string.edit))) {
				((TextView) v).setText(R.string.cance);
				// A ViewStub inflates only once, so later toggles only change visibility.
				// onDestroyView nulls panelView so that a new view inflates its own stub.
				if (panelView == null) {
					ViewStub vStub = (ViewStub)contentView.findViewById(R.id.vs_bottom);
					panelView = vStub.inflate();
					panelView.findViewById(R.id.tv_book_delete).setOnClickListener(this);
				} else {
					panelView.setVisibility(View.VISIBLE);
				}
				// Delete stays disabled until onItemClick sees at least one checked row.
				panelView.findViewById(R.id.tv_book_delete).setEnabled(false);
				pullToRefreshListView.getRefreshableView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				myAdapter.notifyDataSetChanged();
				// Saved so that leaving edit mode can put the title back.
				oldTitle = getActivity().getTitle().toString();
				titleBar.setTitle(getString(R.string.please_select_item));
			} else {
				((TextView) v).setText(R.string.edit);
				if (panelView != null) {
					panelView.setVisibility(View.GONE);
				}
				// Choices are cleared before the mode change, so that no stale checks come back
				// when edit mode opens again.
				pullToRefreshListView.getRefreshableView().clearChoices();
				pullToRefreshListView.getRefreshableView().setChoiceMode(ListView.CHOICE_MODE_NONE);
				myAdapter.notifyDataSetChanged();
				titleBar.setTitle(oldTitle);
			}
			break;
		case R.id.tv_book_delete:
			DialogActivity.dialogStringBean dialog = new DialogActivity.dialogStringBean();
			dialog.title = getString(R.string.canceCollect);
			dialog.content = getString(R.string.you_want_canceCollect_really);
			dialog.positive = getString(R.string.confirm);
			dialog.negative = getString(R.string.cance);
			Intent intent = new Intent(getActivity(), DialogActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("dialogStringBean", dialog);
			intent.putExtras(mBundle);
			// Request code 1001 is the one onActivityResult checks before deleting.
			startActivityForResult(intent, 1001);
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroyView() {
		titleBar.removeRightMenu(rightMenu);
		super.onDestroyView();
		// Later async callbacks then skip updateView, and panelView is dropped because it belonged
		// to the destroyed view.
		createView = false;
		panelView = null;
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
		int headerViewsCount = pullToRefreshListView.getRefreshableView().getHeaderViewsCount();
		// Header rows such as the pull indicator come first, so the adapter index is position
		// minus the header count.
		if (position < headerViewsCount) {
			return;
		}
		if (pullToRefreshListView.getRefreshableView().getChoiceMode() == ListView.CHOICE_MODE_NONE) {
			PostBean postbean = myAdapter.getItem(position - headerViewsCount);
			Intent intent = new Intent(getActivity(), ContainerActivity.class);
			intent.putExtra("title",getString(R.string.community_postTitle));
			intent.putExtra("className", PostFragment.class.getName());
			intent.putExtra("bundleExtra1", PostFragment.getBundle(postbean.id));
			startActivity(intent);
		} else {
			String title;
			// Unchecked rows can remain in the array as false entries, so the code searches for a
			// true value instead of testing size().
			if (pullToRefreshListView.getRefreshableView().getCheckedItemPositions().indexOfValue(true) != -1) {
				panelView.findViewById(R.id.tv_book_delete).setEnabled(true);
				title = getString(R.string.selected) + getItemCheckedPositions() + getString(R.string.item);
			} else {
				panelView.findViewById(R.id.tv_book_delete).setEnabled(false);
				title = getString(R.string.please_select_item);
			}
			titleBar.setTitle(title);
		}
	}
	private int getItemCheckedPositions() {
		int counts = 0;
		SparseBooleanArray checkedItemPositions = pullToRefreshListView.getRefreshableView().getCheckedItemPositions();
		if (checkedItemPositions != null) {
			// Counts only true entries. Example: checking rows 2, 3 and 5 and then unchecking 3
			// leaves size 3 but a count of 2.
			for (int i = 0; i< checkedItemPositions.size(); i++) {
				if (checkedItemPositions.valueAt(i)) {
					counts++;
				}
			}
			return counts;
		} else {
			return counts;
		}
	}
	private String oldTitle = "";
	private View panelView;

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//1001对话框的请求吗
		if (1001 == requestCode && 2001 == resultCode) {
			int returnButton = data.getIntExtra("returnButton", -1);
			switch (returnButton) {
			case 0:
				delete(pullToRefreshListView.getRefreshableView().getCheckedItemPositions());
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 异步加载，删除帖子,后台会每次删除一条数据
	 */
	private void delete(final SparseBooleanArray positions) {
		AsyncHelper.getInstance().async(new Callable<DeleteResult>() {
			
			@Override
			public DeleteResult call() throws Exception {
				int deleteCount = 0;//需要删除的总数量
				int successCount = 0;//成功的总数量
				DeleteResult deleteResult = new DeleteResult();
				// Runs off the UI thread and issues one cancelCollect call for each checked row,
				// one after another.
				for (int i = 0, count = positions.size(); i < count; i++) {
					if (positions.valueAt(i) == true) {//是否选中
						deleteCount++;
						//根据List的postbean position取得bbsService delete需要的id 
						PostBean postBean = postListResult.data.get(positions.keyAt(i) - 1);
						Result result = bbsService.cancelCollect(postBean.id, 1, -1);
						if (result != null && result.resultCode == 0) {
							successCount++;
						}
					}
				}
				deleteResult.deleteCount = deleteCount;
				deleteResult.successCount = successCount;
				deleteResult.failCount = deleteCount - successCount;
				// Example: 3 selected and 1 failed gives deleteCount 3, successCount 2, failCount
				// 1 and resultCode 0; resultCode is 1 only when none succeeded.
				deleteResult.resultCode = successCount == 0 ? 1 : 0;
				return deleteResult;
			}
		}, new AsyncHelper.UIRunnable<DeleteResult>() {
			
			// Built with the runnable. show() is overridden so that the dialog is non-cancelable
			// and shows its message each time.
			ProgressDialog progressDialog = new ProgressDialog(getActivity()) {
				@Override
				public void show() {
					setCancelable(false);
					setMessage("删除中...");
					super.show();
				}
			};
			
			@Override
			public void onPreExecute() {
				progressDialog.show();
			}
			
			@Override
			public void run(DeleteResult deleteResult) {
				// The label reads cancel at this point, so the click takes the branch that leaves
				// edit mode, clears checks and restores the title.
				rightMenu.findViewById(R.id.tv_book_history_edit).performClick();//关闭编辑
				progressDialog.dismiss();
				if (deleteResult.failCount > 0) {
					Toast.makeText(getActivity(), "有" + deleteResult.failCount + "条删除失败", Toast.LENGTH_LONG).show();
				}
				if (deleteResult.successCount > 0) {
					// Dropping the list makes updateView show the empty state; refresh then shows
					// the loading placeholder and reloads page 1.
					clearData();
					updateView();
					refresh();
				}
			}
		});
	}
	
	/**
	 * Carries the delete counts from the background loop to the UI callback.
	 */
	class DeleteResult extends Result {
		private static final long serialVersionUID = 1L;
		/**
		 * 需要删除的总数量
		 */
		public int deleteCount = 0;
		
		/**
		 * 删除成功的总数量
		 */
		public int successCount = 0;
		
		/**
		 * 删除失败的总数量
		 */
		public int failCount = 0;
	}
}
