/*
 * Lists the exams of one category, paging through abstractExamService.getExams on a background
 * thread via AsyncHelper, and opens a chosen exam. refresh loads page 1 and resets the page
 * counter, more fetches page + 1 and appends it to examListResult, and both end in updateView,
 * which draws only while createView is true. A tap on a row sends a user who is not logged in to
 * login; otherwise it records the click and starts ContainerActivity hosting ExamFragment with the
 * exam's paper id, paper number and an answer batch.
 */
package com.valteza.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.activity.ContainerActivity;
import com.valteza.adapter.ExamsAdapter;
import com.valteza.api.bean.exam.ExamListResult;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.activity.i.TitleBar;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.service.impl.AbstractExamService;
import com.valteza.tools.OpenActivityHelper;
import com.valteza.worklearn.R;

import java.util.concurrent.Callable;

public class ExamsFragment extends ProgressFragment implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {

	private static final String CATEGORYID = "categoryId";

	/**
	 * Stores the category id; a fragment made without arguments queries category 0.
	 */
	public static Fragment newFragment(int categoryId) {
		ExamsFragment categoryFragment = new ExamsFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(CATEGORYID, categoryId);
		categoryFragment.setArguments(bundle);
		return categoryFragment;
	}

	public static Bundle getBundle(int categoryId) {
		Bundle bundle = new Bundle();
		bundle.putInt(CATEGORYID, categoryId);
		return bundle;
	}

	private int getCategoryId() {
		return getArguments() != null ? getArguments().getInt(CATEGORYID, 0)
				: 0;
	}

	/**
	 * Set in onActivityCreated and cleared in onDestroyView; results arriving while it is false
	 * are kept but not drawn.
	 */
	private boolean createView = false;
	private View contentView;
	private ExamsAdapter myAdapter;
	private PullToRefreshListView pullToRefreshListView;
	private TitleBar titleBar;
	private AbstractExamService abstractExamService;
	/**
	 * Holds all loaded rows: pages fetched by more are appended to its data, so it grows until the
	 * next successful refresh replaces it.
	 */
	private ExamListResult examListResult;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleBar = (TitleBar) getActivity().getSystemService(
				"titlebar_service");
		abstractExamService = AbstractExamService.newInstance(getActivity());
		myAdapter = new ExamsAdapter(getActivity());
		refresh();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.listview_examscategory,
				container, false);
		pullToRefreshListView = (PullToRefreshListView) contentView
				.findViewById(com.valteza.api.R.id.listView);
		pullToRefreshListView.setOnRefreshListener(this);
		// Only the pull from the start is enabled until updateView finds that the server has more
		// rows.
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
		if (getActivity() instanceof ContainerActivity) {
			titleBar.setTitle(getString(R.string.exam_list));
		}
		createView = true;
	}

	/**
	 * Any successful response counts, even one with an empty data list; updateView then shows the
	 * empty-category view instead of the list.
	 */
	private boolean hasData() {
		return examListResult != null;
	}

	/**
	 * Example: dataCount 25 with pagerCount 10 after the first page gives true; after appending
	 * pages of 10 and 5, pagerCount reaches 25 and pulling from the end is turned off.
	 */
	private boolean hasMore() {
		return examListResult != null
				&& examListResult.dataCount > examListResult.pagerCount;
	}

	/**
	 * Last page merged into examListResult; refresh resets it to 1 and each successful more
	 * advances it by one.
	 */
	int page = 1;

	public void refresh() {
		super.refresh();
		if (createView && !hasData()) {
			setContentEmpty(true);
			setContentShown(false);
		}
		AsyncHelper.getInstance().async(
				new Callable<ExamListResult>() {
					public ExamListResult call() throws Exception {
						return abstractExamService.getExams(getCategoryId(), 1,
								-1);
					}

				}, new AsyncHelper.UIRunnable<ExamListResult>() {
					public void onPreExecute() {
					}

					public void run(ExamListResult t) {
						// A failed refresh keeps the list already shown; with nothing loaded yet,
						// updateView shows the network error.
						if (t != null && t.resultCode == 0) {
							page = 1;
							examListResult = t;
						}
						updateView();
					}
				});
	}

	public void more() {
		if (createView && !hasData()) {
			setContentEmpty(true);
			setContentShown(false);
		}
		AsyncHelper.getInstance().async(
				new Callable<ExamListResult>() {
					public ExamListResult call() throws Exception {
						return abstractExamService.getExams(getCategoryId(),
								page + 1, -1);
					}

				}, new AsyncHelper.UIRunnable<ExamListResult>() {
					public void onPreExecute() {
					}

					public void run(ExamListResult t) {
						// page only advances on success, so after a failed pull the next one
						// requests the same page again.
						if (t != null && t.resultCode == 0) {
							page++;
							examListResult.data.addAll(t.data);
							examListResult.pagerCount += t.pagerCount;
							examListResult.dataCount = t.dataCount;
						}
						updateView();
					}
				});
	}

	private void updateView() {
		if (createView) {
			if (hasData()) {
				if (examListResult.data != null
						&& examListResult.data.size() > 0) {
					pullToRefreshListView.onRefreshComplete();
					myAdapter.setExamList(examListResult);
					myAdapter.notifyDataSetChanged();
					if (hasMore()) {
						pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
					} else {
						pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
				} else {
					// An empty category swaps the whole content for a message view carrying the
					// no-file text.
					View view = LayoutInflater.from(getActivity()).inflate(
							R.layout.layout_category_null, null);
					((TextView) view.findViewById(R.id.tv_null_content))
							.setText(R.string.this_category_no_file);
					setContentView(view);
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
		default:
			break;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		createView = false;
	}

	public void onPullDownToRefresh(
			com.handmark.pulltorefresh.library.PullToRefreshBase<ListView> refreshView) {
		// Pulling from the start reloads from page 1 rather than loading an earlier page.
		refresh();
	}

	@Override
	public void onPullUpToRefresh(
			com.handmark.pulltorefresh.library.PullToRefreshBase<ListView> refreshView) {
		more();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Without a logged-in user only the login screen opens and nothing is recorded.
		if (abstractExamService.getCurrentUser() == null) {
			OpenActivityHelper.login(getActivity());
		} else {
			ExamListResult.Exam.Item item = myAdapter.getItem(position - 1);
			abstractExamService.saveUserOperate("EVALUATING_CLICK_TEST_PAPER",
					item == null ? "" : item.examName);
			Intent intent1 = new Intent(getActivity(), ContainerActivity.class);
			intent1.putExtra("className", ExamFragment.class
					.getName());
			// Only the last batch id in the array is checked: if its answer record is not history
			// and it has no sync task info, that id is handed to ExamFragment; every other case
			// passes -1 in its place.
			int[] array = abstractExamService.getAllAnswerbatches(
					item.examinationPaperId, item.examinationPaperNum);
			if (array.length > 0
					&& !abstractExamService.getAnswerRecord(
							array[array.length - 1]).isHistory) {
				if (abstractExamService.getSyncTaskInfo(
						array[array.length - 1]).size() == 0) {
					intent1.putExtra("bundleExtra1", ExamFragment
							.getBundle(item.examinationPaperId,
									item.examinationPaperNum,
									array[array.length - 1]));
				} else {
					intent1
							.putExtra(
									"bundleExtra1",
									ExamFragment
											.getBundle(
													item.examinationPaperId,
													item.examinationPaperNum,
													-1));
				}
			} else {
				intent1
						.putExtra("bundleExtra1",
								ExamFragment
										.getBundle(item.examinationPaperId,
												item.examinationPaperNum, -1));
			}
			startActivity(intent1);
		}
	}

}
