/*
 * Loads feedback entries from AbstractUserService in pages on a background thread and shows them
 * in a pull-to-refresh list. onCreate starts the first load before any view exists. setView
 * installs the list and sets createView, and updateView changes views only once that flag is set
 * and the fragment is added. refresh replaces the stored result with page 1, more appends the next
 * page to it, and both finish in updateView, which shows the list, an empty-list placeholder or a
 * network error. A successful feedback submission and a login change each reinstall the list and
 * reload it.
 */
package com.valteza.fragment;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.adapter.MyFeedbackAdapter;
import com.valteza.api.bean.feedback.FeedbackResult;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.service.impl.AbstractUserService;
import com.valteza.worklearn.R;

import java.util.concurrent.Callable;

public class MyFeedbackFragment extends ProgressFragment implements
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

	private AbstractUserService userService;
	
	private MyFeedbackAdapter mAdapter;
	
	private FeedbackResult feedbackResult;
	
	/**
	 * Last page merged into feedbackResult; more() asks for page + 1, and a stored refresh()
	 * result resets it to 1.
	 */
	private int page = 1;
	
	private PullToRefreshListView pullToRefreshListView;
	
	/**
	 * True from setView() until onDestroyView(); updateView() and refresh() touch the list only
	 * while it is set.
	 */
	private boolean createView = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		userService = AbstractUserService.newInstance(getActivity());
		
		mAdapter = new MyFeedbackAdapter(getActivity());
		
		// Starts loading before the view exists; createView is still false here, so the callback
		// only stores the result.
		refresh();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		pullToRefreshListView = (PullToRefreshListView) inflater.inflate(
				R.layout.listview_choicebooks, container, false);
		pullToRefreshListView.getRefreshableView().setFooterDividersEnabled(
				true);
		// BOTH lets a pull-up request the next page; updateView narrows this to PULL_FROM_START
		// once every row is loaded.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshListView.setOnItemClickListener(this);
		pullToRefreshListView.setOnRefreshListener(this);
		pullToRefreshListView.setAdapter(mAdapter);
		// When a feedback submission succeeds, the list is installed as content again and reloaded
		// from page 1.
		SubmitFeedbackFragment.setOnSubmitSuccessListener(new SubmitFeedbackFragment.OnSubmitSuccessListener() {
			
			@Override
			public void submitSuccess() {
				setView();
				refresh();
			}
		});
		// The inflated list is not returned here; setView() installs it as content once the
		// activity exists.
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		userService.registerLoginObserver(dataSetObserver);
		
		setView();
	}
	
	public void setView() {
		setContentView(pullToRefreshListView);
		createView = true;
	}
	
	private void updateView() {
		// isAdded() also skips results that arrive after the fragment has left its activity, since
		// the placeholder branch needs getActivity().
		if(createView && isAdded()) {
			if(hasData()) {
				// A response with no rows replaces the whole content with a placeholder view and a
				// fixed message instead of an empty list.
				if (feedbackResult.data != null && feedbackResult.data.size() > 0) {
					mAdapter.setFeedbackResult(feedbackResult);
					mAdapter.notifyDataSetChanged();
					pullToRefreshListView.onRefreshComplete();
					// hasMore compares the server total to the rows held: dataCount 25 with 20
					// rows keeps pull-up on; 25 with 25 allows pull-down only.
					if (hasMore()) {
						pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
					} else {
						pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
					mAdapter.notifyDataSetChanged();
				} else {
					View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_category_null, null);
					TextView textView = (TextView) view.findViewById(R.id.tv_null_content);
					textView.setText("您还没有反馈任何意见");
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
	
	private boolean hasData() {
		return feedbackResult != null;
	}
	
	private boolean hasMore() {
		return feedbackResult != null && feedbackResult.dataCount > feedbackResult.data.size();
	}
	
	
	@Override
	public void refresh() {
		// The progress state is shown only on an empty screen; with rows on screen, the pull
		// indicator alone marks the reload.
		if(createView && !hasData()) {
			setContentEmpty(true);
			setContentShown(false);
		}
		AsyncHelper.getInstance().async(new Callable<FeedbackResult>() {
			@Override
			public FeedbackResult call() throws Exception {
				return userService.getSuggestionFeedback(1, -1);
			}
		}, new AsyncHelper.UIRunnable<FeedbackResult>() {

			@Override
			public void onPreExecute() {
				
			}

			@Override
			public void run(FeedbackResult t) {
				// A failed or null response replaces the stored one only while nothing is stored,
				// so a failed pull-down keeps the old rows. page returns to 1 because the list
				// again holds page 1.
				if ((t != null && t.resultCode == 0) || !hasData()) {
					feedbackResult = t;
					page = 1;
				}
				updateView();
			}
		});
	}
	
	private void more() {
		AsyncHelper.getInstance().async(new Callable<FeedbackResult>() {
			@Override
			public FeedbackResult call() throws Exception {
				return userService.getSuggestionFeedback(page+1, -1);
			}
		}, new AsyncHelper.UIRunnable<FeedbackResult>() {
			@Override
			public void run(FeedbackResult t) {
				// On success, the next page's rows are appended, pagerCount is summed and
				// dataCount takes the newest total. For example, page 1 with 20 rows plus 10
				// returned rows gives page 2 with 30 rows. On failure, nothing changes.
				if (t != null && t.resultCode == 0) {
					page++;
					feedbackResult.data.addAll(t.data);
					feedbackResult.pagerCount += t.pagerCount;
					feedbackResult.dataCount = t.dataCount;	
				}
				updateView();
			}
			
			@Override
			public void onPreExecute() {
				
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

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
	public void onDestroyView() {
		super.onDestroyView();
		// Cleared so loads that finish after the view is gone leave the views alone.
		createView = false;
		// Registered in onActivityCreated() and unregistered here, so a fragment whose view is
		// recreated registers the observer again.
		userService.unregisterLoginObserver(dataSetObserver);
	}
	
	/**
	 * Reacts to a login change by installing the list again and reloading from page 1.
	 */
	DataSetObserver dataSetObserver = new DataSetObserver() {
		public void onChanged() {
			setView();
			refresh();
		};
	};
}
