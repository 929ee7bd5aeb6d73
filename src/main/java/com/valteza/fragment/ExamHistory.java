/*
 * Shows a pull-to-refresh list of exam records, lets the user multi-select and delete them, and
 * opens a result screen for a tapped record. refresh() loads page 1 and more() appends later
 * pages; both fetch through AsyncHelper and then call updateView(), which is the one place that
 * picks between the list, the "no history" view and the network-error state. Data can arrive
 * before the view exists, so createView gates rendering, and onActivityCreated renders anything
 * already loaded. The edit button switches the list between tap-to-open and multi-choice mode, and
 * in multi-choice mode the bottom delete panel confirms deletion through DialogActivity.
 */
package com.valteza.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.activity.ContainerActivity;
import com.valteza.activity.DialogActivity;
import com.valteza.adapter.ExamsAdapter2;
import com.valteza.api.bean.Result;
import com.valteza.api.bean.exam.ExamListResult;
import com.valteza.api.bean.exam.ExamListResult2;
import com.valteza.callback.MenuCallBack;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.activity.i.TitleBar;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.service.impl.AbstractExamService;
import com.valteza.worklearn.R;

import java.util.concurrent.Callable;

public class ExamHistory extends ProgressFragment implements OnRefreshListener2<ListView> , OnItemClickListener , MenuCallBack , OnClickListener{
	
	/**
	 * True only between onActivityCreated and onDestroyView, while the view fields can be touched.
	 */
	private boolean createView = false;
	/**
	 * The pages loaded so far, merged into one result; null means nothing has loaded yet or the
	 * data was cleared after a delete.
	 */
	private ExamListResult2 examListResult;
	private PullToRefreshListView pullToRefreshListView;
	private View contentView;
	private ExamsAdapter2 myAdapter;
	private View rightMenu;
	private View panelView;
	private TitleBar titleBar ;
	private AbstractExamService abstractExamService;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	     // The title bar may be replaced later by createMenu.
	     titleBar = (TitleBar)getActivity().getSystemService("titlebar_service");
		 abstractExamService = AbstractExamService.newInstance_2(getActivity());
		 // The adapter's onclickLook gets a zero-based adapter index, but clickItem expects a list
		 // position and subtracts one, so one is added here.
		 myAdapter =  new ExamsAdapter2(getActivity() ,
				  R.layout.exams_list_item2 ) {
			@Override
			public void setTitleDeleteState(String s) {
				if (titleBar != null) {
					titleBar.setTitle(s);
				}
			}

			@Override
			public void onclickLook(int postion) {
				clickItem(postion + 1);
			}
		};
		 // Runs before any view exists; updateView returns early until createView is set, and
		 // onActivityCreated renders the result.
		 refresh();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.listview_examscategory, container, false);
		pullToRefreshListView = (PullToRefreshListView) contentView
				.findViewById(com.valteza.api.R.id.listView);
		pullToRefreshListView.setOnRefreshListener(this);
		pullToRefreshListView.setMode(Mode.PULL_FROM_START);
		pullToRefreshListView.setAdapter(myAdapter);
		pullToRefreshListView.setOnItemClickListener(this);
		pullToRefreshListView.getRefreshableView().setChoiceMode(ListView.CHOICE_MODE_NONE);
		rightMenu = inflater.inflate(R.layout.book_history_right_menu, null);
		rightMenu.findViewById(R.id.tv_book_history_edit).setOnClickListener(this);
		// Only inflates the layout; it is attached in onActivityCreated through setContentView.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(contentView);
		createView = true;
		if (hasData()) {
			updateView();
		}
	}
	
	private void clearData(){
		examListResult = null;
	}
	
	private boolean hasData(){
		return examListResult != null;
	}
	
	/**
	 * pagerCount is the running total of rows loaded. For example, with dataCount 25 and a first
	 * page of 10, 25 > 10 so more pages remain; once three pages total 25 there are none left.
	 */
	private boolean hasMore(){
		return examListResult != null && examListResult.dataCount > examListResult.pagerCount;
	}

	@Override
	public void refresh() {
		super.refresh();
		// Shows the loading state only on a first load; on a reload the old list stays visible
		// while the request runs.
		if (createView && !hasData()) {
			setContentEmpty(true);
			setContentShown(false);
		}
		AsyncHelper.getInstance().async(new Callable<ExamListResult2>() {
			@Override
			public ExamListResult2 call() throws Exception {
				return abstractExamService.getExamRecord(1, -1);
			}
		}, new AsyncHelper.UIRunnable<ExamListResult2>() {
			@Override
			public void onPreExecute() {
			}
			@Override
			public void run(ExamListResult2 result) {
				// A failed or null reply keeps the previous data, so updateView shows the old
				// list, or the error state if there was none.
				if (result != null && result.resultCode == 0) {
					page = 1;
					examListResult = result;
				}
				updateView();
			}
		});
	}

	/**
	 * Number of the last page merged into examListResult; refresh resets it to 1 and more() asks
	 * for page + 1.
	 */
	int page = 1;
	public void more() {
		if (createView && !hasData()) {
			setContentEmpty(true);
			setContentShown(false);
		}
		AsyncHelper.getInstance().async(new Callable<ExamListResult2>() {
			@Override
			public ExamListResult2 call() throws Exception {
				return abstractExamService.getExamRecord(page + 1, -1);
			}
		}, new AsyncHelper.UIRunnable<ExamListResult2>() {
			@Override
			public void onPreExecute() {
			}
			@Override
			public void run(ExamListResult2 result) {
				if (result != null ) {
					if(result.resultCode == 0){
						// The page counter only moves forward on success, so a failed pull-up
						// retries the same page next time.
						page += 1;
						examListResult.data.addAll(result.data);
						examListResult.pagerCount += result.pagerCount;	
						// The server total replaces the old one, so hasMore compares the latest
						// total against the accumulated row count.
						examListResult.dataCount = result.dataCount;
					}
				}
				updateView();
			}
		});
	}
	
	/**
	 * The single renderer for every state; each load, delete and lifecycle path ends here.
	 */
	private void updateView() {
		if (!createView) {
			return;
		}
		if (hasData()) {
			// A successful reply with no rows shows a "no exam history" view instead of an empty
			// list.
			if(examListResult.data == null 
					|| examListResult.data.size() <= 0){
				View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_category_null, null);
				TextView tv = (TextView) view.findViewById(R.id.tv_null_content);
				tv.setText(R.string.you_have_no_any_exam_history);
				setContentView(view);
			}else{
				// Stops the pull indicator for both pull-down and pull-up.
				pullToRefreshListView.onRefreshComplete();
				myAdapter.setExamList(examListResult);
				myAdapter.notifyDataSetChanged();
				// BOTH turns on pull-up, which reaches onPullUpToRefresh and more(); otherwise
				// only pull-down refresh is possible.
				if(hasMore()){
					pullToRefreshListView.setMode(Mode.BOTH);			
				}else{
					pullToRefreshListView.setMode(Mode.PULL_FROM_START);
				}
			}
			setContentEmpty(false);
			setContentShown(true);
		} else {
			myAdapter.setExamList(null);
			myAdapter.notifyDataSetChanged();
			pullToRefreshListView.setMode(Mode.PULL_FROM_START);
			setContentEmpty(true);
			setNetworkError(true);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Later async replies still update examListResult but skip rendering until the view is
		// rebuilt.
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
		clickItem(position);
	}

	public void clickItem(int position) {
		// With no choice mode a tap opens the record; in edit mode the ListView has already
		// toggled the row's check, and this only updates the panel and title.
		if (pullToRefreshListView.getRefreshableView().getChoiceMode() == ListView.CHOICE_MODE_NONE) {
			// List positions are one-based here, so position 1 is adapter item 0.
			ExamListResult.Exam.Item item = myAdapter
					.getItem(position - 1);
			Intent intent = new Intent(getActivity(), ContainerActivity.class);
			intent.putExtra("className",
					ExamResultFragment.class.getName());
			intent.putExtra("showHomeBtn", true);
			intent.putExtra("bundleExtra1",
					ExamResultFragment.getBundle(item.examinationPaperId,
							item.examinationPaperNum, item.counter,
							item.createTime.time));
			startActivity(intent);
		} else {
			String title = null;
			if (pullToRefreshListView
					.getRefreshableView().getCheckedItemPositions()
					.indexOfValue(true) != -1) {
				panelView.findViewById(R.id.tv_book_delete).setEnabled(true);
				title = getString(R.string.selected)
						+ (getItemCheckedPositions()) + getString(R.string.item);
				myAdapter.setDeleteSize(getItemCheckedPositions());
			} else {
				panelView.findViewById(R.id.tv_book_delete).setEnabled(false);
				title = getString(R.string.please_select_item);
				myAdapter.setDeleteSize(0);
			}
			titleBar.setTitle(title);
		}
	}

	/**
	 * Counts only the true entries, since the array can also hold unchecked positions with a false
	 * value.
	 */
	private int getItemCheckedPositions() {
		int counts = 0;
		SparseBooleanArray map = pullToRefreshListView.getRefreshableView().getCheckedItemPositions() ;
		if (map != null) {
			for (int i = 0 , len = map.size(); i < len; i++) {
				if (map.valueAt(i)) {
					counts++;
				}
			}
			return counts;
		}
		return counts;
	}
	
	@Override
	public void createMenu(TitleBar titleBar){
		this.titleBar = titleBar;
		titleBar.addRightMenu(rightMenu);	
	}
	
	@Override
	public void destroyMenu(TitleBar titleBar){
		titleBar.removeRightMenu(rightMenu);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_book_history_edit:
			// The button text itself stores the mode: while it reads "edit" the list is in normal
			// mode.
			String s = ((TextView) v).getText().toString();
			if(s.equals(getString(R.string.edit))){
				((TextView) v).setText(R.string.cance);
				// The ViewStub can only be inflated once, so later toggles just show or hide the
				// panel it produced.
				if (panelView == null) {
					ViewStub vStub = (ViewStub) contentView
							.findViewById(R.id.vs_bottom);
					panelView = vStub.inflate();
					panelView.findViewById(R.id.tv_book_delete)
							.setOnClickListener(this);
				} else {
					panelView.setVisibility(View.VISIBLE);
				}
				panelView.findViewById(R.id.tv_book_delete).setEnabled(false);
				// The adapter is told to redraw so that its rows can reflect the new choice mode.
				pullToRefreshListView.getRefreshableView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				myAdapter.notifyDataSetChanged();
			}else{
				((TextView) v).setText(R.string.edit);
				if (panelView != null) {
					panelView.setVisibility(View.GONE);
				}
				// Choices are cleared before the mode is switched back, so no old selection
				// carries over into the next edit session.
				pullToRefreshListView.getRefreshableView().clearChoices();
				pullToRefreshListView.getRefreshableView().setChoiceMode(ListView.CHOICE_MODE_NONE);
				myAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.tv_book_delete:
			DialogActivity.dialogStringBean dialog=new DialogActivity.dialogStringBean();
			dialog.title=getString(R.string.delete_book);
			dialog.content=getString(R.string.you_want_delete_exam_really);
			// The button labels are set the other way round from their field names: positive reads
			// "cancel" and negative reads "delete".
			dialog.positive=getString(R.string.cance);
			dialog.negative=getString(R.string.delete);
			Intent intent=new Intent(getActivity(), DialogActivity.class);
			Bundle mBundle=new Bundle();
			mBundle.putSerializable("dialogStringBean", dialog);
			intent.putExtras(mBundle);
			startActivityForResult(intent, 1001);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a returnButton of 2 from the confirmation dialog starts the delete; any other value
		// does nothing.
		if(1001 == requestCode && 2001 == resultCode){
			int returnButton = data.getIntExtra("returnButton", -1);
			switch (returnButton) {
			case 2:
				delete(pullToRefreshListView.getRefreshableView().getCheckedItemPositions());
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Deletes the checked records one request at a time in the background and reports the counts;
	 * ids holds list positions keyed like the checked-item array.
	 */
	private void delete(final SparseBooleanArray ids) {
		AsyncHelper.getInstance().async(new Callable<DeleteResult>() {
			@Override
			public DeleteResult call() throws Exception {
				int deleteCount = 0;
				int successCount = 0;
				DeleteResult deleteResult = null;
				for (int i = 0, len = ids.size(); i < len; i++) {
					if (ids.valueAt(i)) {
						deleteCount++;
						// Keys are one-based list positions, so one is subtracted to index the
						// loaded data.
						ExamListResult.Exam.Item item = examListResult.data.get(ids.keyAt(i) - 1);
						Result result = abstractExamService.deleteExamRecord(item.examinationPaperId, item.examinationPaperNum, item.counter, item.createTime.time);
						if (result != null && result.resultCode == 0) {
							successCount++;
						}
					}
				}
				deleteResult = new DeleteResult();
				deleteResult.deleteCount = deleteCount;
				deleteResult.successCount = successCount;
				deleteResult.failCount = deleteCount - successCount;
				// The result counts as success when at least one record was deleted; for example,
				// 3 selected with 1 failure gives successCount 2, failCount 1 and resultCode 0.
				deleteResult.resultCode = successCount != 0 ? 0 : 1;
				return deleteResult;
			}
		}, new AsyncHelper.UIRunnable<DeleteResult>() {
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
			public void run(DeleteResult result) {
				// Simulates pressing "cancel" on the edit button, which leaves edit mode, hides
				// the panel and clears the selection.
				rightMenu.findViewById(R.id.tv_book_history_edit).performClick();
				progressDialog.dismiss();
				if (result.failCount > 0) {
					Toast.makeText(getActivity(), "有" + result.failCount + "条删除失败", Toast.LENGTH_LONG).show();
				}
				if (result.successCount > 0) {
					// The list is emptied and then reloaded from page 1, so positions match the
					// server's data again.
					clearData();
					updateView();
					refresh();
				}
			}
		});
	}
	
	/**
	 * Carries the delete counts back to the UI thread; failCount is always deleteCount minus
	 * successCount.
	 */
	class DeleteResult extends Result{
		private static final long serialVersionUID = 1L;
		public int deleteCount = 0;
		public int successCount = 0;
		public int failCount = 0;
	}
}
