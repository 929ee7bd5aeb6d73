/*
 * Shows a paged ranking for one exam paper sitting, identified by paper id, paper number, counter
 * and creation time held in the fragment arguments. Every load runs examService.getExamDenseRank
 * off the UI thread through AsyncHelper and hands the result to a UI callback that stores it in
 * resultRankListResult and calls updateView. refresh loads an opening page of 10 and scrolls to
 * the current user's row, more merges one neighbouring page into the held result, and top20
 * replaces it with one page of 20. updateView only touches views while createView is true, so
 * results that arrive before the view exists are kept and drawn in onActivityCreated.
 */
package com.valteza.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.activity.ContainerActivity;
import com.valteza.adapter.ResultRankingAdapter;
import com.valteza.api.bean.exam.ResultRankListResult;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.activity.i.TitleBar;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.service.bean.user.UserBean;
import com.valteza.service.impl.AbstractExamService;
import com.valteza.worklearn.R;

import java.util.concurrent.Callable;

public class ExamResultRankingFragment extends ProgressFragment implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

	private static final String PAPERID = "paperId";
	private static final String PAPERNUM = "paperNum";
	private static final String COUNTER = "counter";
	private static final String CREATETIME = "createTime";

	/**
	 * Builds the fragment with the four keys read back by the private getters below; getBundle
	 * packs the same keys without creating the fragment.
	 */
	public static Fragment newFragment(int paperId, int paperNum, int counter,
			long createTime) {
		ExamResultRankingFragment categoryFragment = new ExamResultRankingFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(PAPERID, paperId);
		bundle.putInt(PAPERNUM, paperNum);
		bundle.putInt(COUNTER, counter);
		bundle.putLong(CREATETIME, createTime);
		categoryFragment.setArguments(bundle);
		return categoryFragment;
	}

	public static Bundle getBundle(int paperId, int paperNum, int counter,
			long createTime) {
		Bundle bundle = new Bundle();
		bundle.putInt(PAPERID, paperId);
		bundle.putInt(PAPERNUM, paperNum);
		bundle.putInt(COUNTER, counter);
		bundle.putLong(CREATETIME, createTime);
		return bundle;
	}

	private int getPaperId() {
		return getArguments() != null ? getArguments().getInt(PAPERID, 0) : 0;
	}

	private int getPaperNum() {
		return getArguments() != null ? getArguments().getInt(PAPERNUM, 0) : 0;
	}

	/**
	 * Missing arguments give -1 for counter and creation time but 0 for paper id and number, and
	 * these values go to the service unchanged.
	 */
	private int getCounter() {
		return getArguments() != null ? getArguments().getInt(COUNTER, -1) : -1;
	}

	private long getCreateTime() {
		return getArguments() != null ? getArguments().getLong(CREATETIME, -1)
				: -1;
	}

	/**
	 * True only between onActivityCreated and onDestroyView; the async callbacks check it so that
	 * a result arriving without a view is stored but not drawn.
	 */
	private boolean createView = false;
	View contentView;
	ResultRankingAdapter myAdapter;
	PullToRefreshListView pullToRefreshListView;
	private TitleBar titleBar;
	AbstractExamService examService;
	/**
	 * The merged ranking: startPage and endPage bound the pages already loaded, and data holds
	 * their rows, with earlier pages put in front and later ones appended.
	 */
	ResultRankListResult resultRankListResult;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleBar = (TitleBar) getActivity().getSystemService(
				"titlebar_service");
		examService = AbstractExamService.newInstance(getActivity());
		myAdapter = new ResultRankingAdapter(getActivity());
		// For a fresh instance the result is still null, so the first page is requested before any
		// view exists.
		if (!hasData()) {
			refresh();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated layout is kept here and only attached through setContentView in
		// onActivityCreated; the view returned below is ProgressFragment's own container.
		contentView = inflater.inflate(R.layout.exam_result_ranking, container,
				false);
		contentView.findViewById(R.id.tv_top20).setOnClickListener(this);
		pullToRefreshListView = (PullToRefreshListView) contentView
				.findViewById(com.valteza.api.R.id.listView);
		pullToRefreshListView.setOnRefreshListener(this);
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

		// 设置显示风格
		ILoadingLayout proxy = pullToRefreshListView.getLoadingLayoutProxy(
				true, false);
		// 设置下拉标签
		proxy.setPullLabel(getString(R.string.pull_to_refresh_pull_label2));
		// 设置正在刷新标签
		proxy.setRefreshingLabel(getString(R.string.pull_to_refresh_refreshing_label2));
		// 设置释放标签
		proxy.setReleaseLabel(getString(R.string.pull_to_refresh_release_label2));

		// Pulling stays off until updateView picks a mode from the loaded page range.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		pullToRefreshListView.setAdapter(myAdapter);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(contentView);
		if (getActivity() instanceof ContainerActivity) {
			titleBar.setTitle(getString(R.string.ranking2));
		}
		createView = true;
		// Draws a result that finished loading before the view existed.
		if (hasData()) {
			updateView();
		}
	}

	private boolean hasData() {
		return resultRankListResult != null
				&& resultRankListResult.resultCode == 0;
	}

	private boolean hasUpPage() {
		// Example: with pages 3 to 4 loaded, startPage 3 is above 1, so an earlier page can still
		// be pulled in; with startPage 1 there is none.
		return resultRankListResult != null
				&& resultRankListResult.startPage > 1;
	}

	// 如果显示的数据小于总记录数，则显示下拉的箭头,加载下一个10条记录
	private boolean hasNextPage() {
		// Example: endPage 4 and totalPage 6 give true, so a pull from the end would request page
		// 5.
		return resultRankListResult != null
				&& resultRankListResult.endPage < resultRankListResult.totalPage;
	}

	@Override
	public void refresh() {
		super.refresh();
		// The loading state is shown only when nothing is displayed yet, so a reload over an
		// existing list keeps the list visible.
		if (createView && !hasData()) {
			setContentEmpty(true);
			setContentShown(false);
		}
		AsyncHelper.getInstance().async(
				new Callable<ResultRankListResult>() {
					public ResultRankListResult call() throws Exception {
						// Requests 10 rows with page argument -1; the startPage and endPage of the
						// reply become the base for the pull handlers' page numbers.
						return examService.getExamDenseRank(getPaperId(),
								getPaperNum(), getCounter(), getCreateTime(), -1,
								10);
					}
				}, new AsyncHelper.UIRunnable<ResultRankListResult>() {
					public void onPreExecute() {
					}

					public void run(ResultRankListResult t) {
						// Unlike more, a null or failed result replaces the held one here, and
						// updateView then shows the network error view.
						resultRankListResult = t;
						updateView();
						UserBean userBean = examService.getCurrentUser();
						// With no logged-in user the id -1 is searched for; the first row whose
						// userId matches is selected so the list opens at the user's own rank, and
						// no match leaves the position unchanged.
						int userId = userBean == null ? -1 : userBean.userId;
						if(resultRankListResult != null && resultRankListResult.data != null) {
							for (int i = 0, len = resultRankListResult.data
									.size(); i < len; i++) {
								if (resultRankListResult.data.get(i).userId == userId) {
									pullToRefreshListView.getRefreshableView()
											.setSelection(i);
									break;
								}
							}
						}
					}
				});
	}

	/**
	 * page is the neighbouring page number computed by the pull handlers: startPage - 1 when
	 * pulling from the start, endPage + 1 when pulling from the end.
	 */
	public void more(final int page) {
		if (createView && !hasData()) {
			setContentEmpty(true);
			setContentShown(false);
		}
		AsyncHelper.getInstance().async(
				new Callable<ResultRankListResult>() {
					public ResultRankListResult call() throws Exception {
						return examService.getExamDenseRank(getPaperId(),
								getPaperNum(), getCounter(), getCreateTime(),
								page, 10);
					}
				}, new AsyncHelper.UIRunnable<ResultRankListResult>() {
					public void onPreExecute() {
					}

					public void run(ResultRankListResult t) {
						boolean isUp = true;
						// A failed or null page leaves the list unchanged.
						if (t != null && t.resultCode == 0) {
							// Worked case: with only page 3 loaded, a reply with currentPage 2
							// sets startPage to 2 and its rows go in front; a reply with
							// currentPage 4 sets endPage to 4 and its rows are appended.
							if (t.currentPage < resultRankListResult.startPage) {
								resultRankListResult.startPage = t.currentPage;
								isUp = true;
							} else if (t.currentPage > resultRankListResult.endPage) {
								resultRankListResult.endPage = t.currentPage;
								isUp = false;
							}
							resultRankListResult.totalPage = t.totalPage;
							if (isUp) {
								resultRankListResult.data.addAll(0, t.data);
							} else {
								resultRankListResult.data.addAll(t.data);
							}
							// pageCount accumulates the row counts of every merged page while
							// dataCount takes the server's latest total.
							resultRankListResult.pageCount += t.pageCount;
							resultRankListResult.dataCount = t.dataCount;
						}
						updateView();
						if (t == null) {
							return;
						}
						ListView view = pullToRefreshListView
								.getRefreshableView();
						// Moves the selection by the merged page's row count, forward after
						// prepending and backward after appending.
						if (isUp) {
							view.setSelection(view.getSelectedItemPosition()
									+ t.pageCount);
						} else {
							view.setSelection(view.getSelectedItemPosition()
									- t.pageCount);
						}
					}
				});
	}

	private void top20() {
		// Unlike refresh and more, the loading state is shown even over a displayed list, since
		// the whole result is about to be replaced.
		if (createView) {
			setContentEmpty(true);
			setContentShown(false);
		}
		AsyncHelper.getInstance().async(
				new Callable<ResultRankListResult>() {
					public ResultRankListResult call() throws Exception {
						// Page 1 with 20 rows instead of the usual 10.
						return examService.getExamDenseRank(getPaperId(),
								getPaperNum(), getCounter(), getCreateTime(), 1,
								20);
					}
				}, new AsyncHelper.UIRunnable<ResultRankListResult>() {
					public void onPreExecute() {
					}

					public void run(ResultRankListResult t) {
						// totalPage is doubled so that hasNextPage counts pages of 10 where the
						// server counted pages of 20. A null result is shown as a network error.
						if (t != null) {
							t.totalPage *= 2;
						}
						resultRankListResult = t;
						updateView();
					}
				});
	}

	private void updateView() {
		// Before the view exists nothing is drawn; onActivityCreated calls this again once a
		// successful result is held.
		if (createView) {
			if (hasData()) {
				pullToRefreshListView.onRefreshComplete();
				myAdapter.setResultRankListResult(resultRankListResult);
				myAdapter.notifyDataSetChanged();
				// Pull directions follow the loaded range: earlier pages enable pulling from the
				// start, later pages from the end, both give BOTH, and neither disables pulling.
				if (hasNextPage() && hasUpPage()) {
					pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				} else if (hasNextPage()) {
					pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
				} else if (hasUpPage()) {
					pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				} else {
					pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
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
	public void onDestroyView() {
		super.onDestroyView();
		createView = false;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_top20:
			top20();
			break;
		}
	}

	public void onPullDownToRefresh(
			com.handmark.pulltorefresh.library.PullToRefreshBase<ListView> refreshView) {
		// Requests the page before the first loaded one; updateView enables this pull only while
		// startPage is above 1.
		more(resultRankListResult.startPage - 1);
	}

	public void onPullUpToRefresh(
			com.handmark.pulltorefresh.library.PullToRefreshBase<ListView> refreshView) {
		more(resultRankListResult.endPage + 1);
	}
}
