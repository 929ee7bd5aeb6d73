/*
 * Shows one book as a single pull-to-refresh list with sticky headers. The list header holds a
 * BookInfoFragment for the book id taken from the intent, and the adapter rows below it show one
 * of three tabs. Switching tabs in the adapter runs an AsyncHelper fetch only when the adapter has
 * no data for that tab yet, and otherwise just redraws. Each fetch stores its result in a field
 * and calls initView, which passes both results to the adapter and chooses the pull mode. Pulling
 * down reloads the first comment page, and pulling up appends the next page.
 */
package com.valteza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.valteza.adapter.BookDetailAdapter;
import com.valteza.api.bean.resource.CommentListResult;
import com.valteza.api.bean.resource.ResourceResult;
import com.valteza.api.bean.resource.ResourceItemBean;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.activity.BaseFragmentActivity;
import com.valteza.comm.test.activity.i.TitleBar;
import com.valteza.comm.test.view.PullToRefreshStickyListHeadersListView;
import com.valteza.fragment.BookInfoFragment;
import com.valteza.service.ResourceService;
import com.valteza.service.impl.AbstractResourceService;
import com.valteza.worklearn.R;

import java.util.concurrent.Callable;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class BookDetailActivity2 extends BaseFragmentActivity implements
		View.OnClickListener,
		PullToRefreshBase.OnRefreshListener2<StickyListHeadersListView>,
		BookInfoFragment.RefreshActivity {

	private TitleBar titleBar;
	private PullToRefreshStickyListHeadersListView listView;
	private ResourceService resourceService;
	/**
	 * Book id from the COURSEWAREID extra, or 0 when the extra is missing. Every service call and
	 * the comment screen use it unchanged.
	 */
	private int resId;
	private BookDetailAdapter myAdapter;
	private ResourceResult resourceResult;
	private CommentListResult commentListResult;
	/** id资源 */
	public static final String COURSEWAREID = "coursewareId";
	/**
	 * Number of the last comment page merged into commentListResult. refresh2 resets it to 1, and
	 * more() raises it only after a successful load.
	 */
	private int page = 1;
	private View headerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_detail2);
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.statusBar);
		titleBar = (TitleBar) getSystemService("titlebar_service");
		resourceService = AbstractResourceService.newInstance_2(this);
		findViewById(R.id.llyt_icon).setOnClickListener(this);
		resId = getIntent().getIntExtra(COURSEWAREID, 0);
		titleBar.setTitle(getString(R.string.book_detail));
		// Tab numbers in the adapter are 1 for the introduction, 2 for comments and 3 for the
		// watchers tab. Tabs 2 and 3 both depend on the comment list.
		myAdapter = new BookDetailAdapter(this, ResourceItemBean.TYPE_BOOK) {
			@Override
			public void startActivity() {
				Intent intent = new Intent(BookDetailActivity2.this,
						BookCommentActivity.class);
				intent.putExtra(COURSEWAREID, resId);
				// onActivityResult matches this request code and reloads the comments when the
				// comment screen reports success.
				startActivityForResult(intent, BookCommentActivity.REQUEST_CODE);
			}

			@Override
			public void activiteIntroduce() {
				myAdapter.setTab(1);
				if (myAdapter.getResourceResult() == null)
					refresh();
				else
					initView();
			}

			@Override
			public void activiteComment() {
				myAdapter.setTab(2);
				if (myAdapter.getCommentListResult() == null)
					refresh2();
				else
					initView();
			}
			
			@Override
			public void activiteWhoWatch() {
				myAdapter.setTab(3);
				if (myAdapter.getCommentListResult() == null)
					refresh2();
				else
					initView();
			}

		};
		listView = (PullToRefreshStickyListHeadersListView) findViewById(R.id.list);

		// commit only schedules the transaction, so it runs after this method has attached the
		// header to the list.
		headerView = getLayoutInflater().inflate(R.layout.container, null);
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.container, BookInfoFragment.newInstance(resId))
				.commit();
		listView.getRefreshableView().addHeaderView(headerView);
		listView.getRefreshableView().setAdapter(myAdapter);
		listView.setOnRefreshListener(this);
	}

	@Override
	public void refreshActivity() {
		// Called back from BookInfoFragment. It switches to tab 1, which loads the resource only
		// if the adapter has none, and it always reloads page one of the comments.
		myAdapter.activiteIntroduce();
		refresh2();
	}

	private void refresh() {
		AsyncHelper.getInstance().async(new Callable<ResourceResult>() {
			@Override
			public ResourceResult call() throws Exception {
				return resourceService.getResource(resId, 2);
			}
		}, new AsyncHelper.UIRunnable<ResourceResult>() {
			@Override
			public void onPreExecute() {
			}

			@Override
			public void run(ResourceResult result) {
				resourceResult = result;
				initView();
			}
		});
	}

	private void refresh2() {
		AsyncHelper.getInstance().async(new Callable<CommentListResult>() {
			@Override
			public CommentListResult call() throws Exception {
				return resourceService.getComments(resId, 1, -1);
			}
		}, new AsyncHelper.UIRunnable<CommentListResult>() {

			@Override
			public void run(CommentListResult result) {
				// Resets the page on every result, including null. A null result leaves
				// commentListResult null, so hasMore returns false and pull-up is turned off.
				page = 1;
				commentListResult = result;
				initView();
			}

			@Override
			public void onPreExecute() {
			}
		});
	}

	private void more() {
		AsyncHelper.getInstance().async(new Callable<CommentListResult>() {
			@Override
			public CommentListResult call() throws Exception {
				return resourceService.getComments(resId, page + 1, -1);
			}
		}, new AsyncHelper.UIRunnable<CommentListResult>() {

			@Override
			public void run(CommentListResult result) {
				// Merges only on success (resultCode 0). On failure the page stays the same, and
				// initView still runs so the pull spinner stops.
				if (result != null && result.resultCode == 0) {
					page++;
					commentListResult.data.addAll(result.data);
					// pageCount is summed across pages, while dataCount is replaced by the latest
					// total. For example, with a total of 25 and pages adding 10, 10 and 5, the
					// sum goes 10, 20, 25, so more pages are offered until the third page is
					// merged.
					commentListResult.pageCount += result.pageCount;
					commentListResult.dataCount = result.dataCount;
				}
				initView();
			}

			@Override
			public void onPreExecute() {
			}
		});
	}
	
	private void initView() {
		// Both fields are passed even if one is still null, so the adapter always reflects the
		// latest result of each fetch.
		myAdapter.setCommentListResult(commentListResult);
		myAdapter.setResourceResult(resourceResult);
		myAdapter.notifyDataSetChanged();
		listView.onRefreshComplete();
		// The introduction tab cannot be pulled. The comment tabs allow pull-up only while hasMore
		// reports more comments, and allow pull-down only otherwise.
		if (1 == myAdapter.getTab()) {
			listView.setMode(PullToRefreshBase.Mode.DISABLED);
		} else if(hasMore()){
			listView.setMode(PullToRefreshBase.Mode.BOTH);
		} else{
			listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}

	private boolean hasMore() {
		return commentListResult != null && commentListResult.dataCount > commentListResult.pageCount;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llyt_icon:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The extra defaults to false, so comments are reloaded only when the comment screen
		// explicitly returns isCommentSuccess as true.
		if (BookCommentActivity.REQUEST_CODE == requestCode && BookCommentActivity.RESULT_OK == resultCode) {
			boolean isCommentSuccess = data.getBooleanExtra("isCommentSuccess",
					false);
			if (isCommentSuccess) {
				refresh2();
			}
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<StickyListHeadersListView> refreshView) {
		refresh2();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<StickyListHeadersListView> refreshView) {
		more();
	}

}
