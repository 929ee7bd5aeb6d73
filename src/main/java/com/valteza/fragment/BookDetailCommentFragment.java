/*
 * Shows the comments for one courseware id as a paged pull-to-refresh list inside
 * ProgressFragment's content/empty/error container. onCreate starts the first load before any view
 * exists, so the result is only stored in commentListResult and is drawn once onActivityCreated
 * sets createView. Pulling down reloads page 1 through refresh, and pulling up appends the next
 * page through more. Every callback ends in updateView, which fills the adapter and chooses the
 * pull modes. The createView flag, cleared in onDestroyView, keeps late async results from
 * touching views that are gone.
 */
package com.valteza.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.adapter.BookDetailCommentAdapter;
import com.valteza.api.bean.resource.CommentListResult;
import com.valteza.callback.CourseCallBack;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.service.ResourceService;
import com.valteza.service.impl.AbstractResourceService;
import com.valteza.worklearn.R;

import java.util.concurrent.Callable;

public class BookDetailCommentFragment extends ProgressFragment implements PullToRefreshBase.OnRefreshListener2<ListView> {
	/**
	 * Last page merged into commentListResult: reset to 1 by a successful reload and raised only
	 * after a successful append, so more() always asks for page+1.
	 */
	private int page = 1;
	private ResourceService resourceService;
	private BookDetailCommentAdapter myAdapter;
	private 	PullToRefreshListView pullToRefreshListView;
	private CommentListResult commentListResult;
	/**
	 * True only between onActivityCreated and onDestroyView; callbacks that arrive outside that
	 * window store their data but leave the views alone.
	 */
	private boolean createView = false;
	/**
	 * The id goes under "coursewareId", the same key getResId reads back from the arguments
	 * bundle.
	 */
	public static Fragment newInstance(int resId){
		Fragment fragment = new  BookDetailCommentFragment  ();
		Bundle mBundle = new Bundle();
		mBundle.putInt("coursewareId", resId);
		fragment.setArguments(mBundle);
		return fragment;
		
	}
	private int getResId(){
		return getArguments().getInt("coursewareId");
	}
	private CourseCallBack.OpenDetail callBack;
	/**
	 * Takes an OpenDetail callback from the parent fragment first and falls back to the hosting
	 * activity; callBack stays null when neither one implements it.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Fragment parentFragment = getParentFragment();
		if(parentFragment!=null && parentFragment instanceof CourseCallBack.OpenDetail){
			callBack = (CourseCallBack.OpenDetail) parentFragment;
		}
		if(callBack==null && getActivity() instanceof CourseCallBack.OpenDetail){
			callBack = (CourseCallBack.OpenDetail) getActivity();
		}	
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			resourceService = AbstractResourceService.newInstance_2(getActivity());
			myAdapter = new BookDetailCommentAdapter(getActivity());
			// Runs before any view exists, so the loading state is skipped and the result is only
			// stored, to be drawn later by onActivityCreated.
			refresh();
	 
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The list is built here, but the superclass container is what gets returned; the list is
		// placed into it by setContentView in onActivityCreated.
		pullToRefreshListView = (PullToRefreshListView) inflater.inflate(R.layout.listview_bookdetail_comment, container, false);
		pullToRefreshListView.getRefreshableView().setFooterDividersEnabled(true);
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshListView.setOnRefreshListener(this);
		pullToRefreshListView.setAdapter(myAdapter);
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setContentView(pullToRefreshListView);
		
		createView = true;
		// Draws a result that arrived before the view existed; if the request is still running,
		// its callback will call updateView instead.
		if(hasData()){
			updateView();
		}
	}

	private boolean hasData(){
		return commentListResult!=null;
	}
	private boolean hasMore(){
		// pageCount is used as a running total, since more() adds each page's pageCount to it;
		// with dataCount 25 and pages of 10, 10 and 5, the total goes 10, 20, 25, and pull-up is
		// switched off at 25.
		return commentListResult!=null && commentListResult.dataCount > commentListResult.pageCount;
	}
	@Override
	public void refresh() {
		super.refresh();
		
		// Only a first load blanks the screen; a reload with data present keeps the old list
		// visible meanwhile.
		if(createView && !hasData()){
			setContentEmpty(true);
			setContentShown(false);
		}
		
		AsyncHelper.getInstance().async(new Callable<CommentListResult>() {
 
			@Override
			public CommentListResult call() throws Exception {
				 return  resourceService.getComments(getResId(),1,-1);
					
			 
			}
		}, new AsyncHelper.UIRunnable<CommentListResult>() {

			@Override
			public void onPreExecute() {
			}

			@Override
			public void run(CommentListResult t) {
				// A failed reload keeps the existing list, but a first load stores whatever came
				// back, even null, so updateView shows the network error only when nothing at all
				// was returned.
				if ((t != null && t.resultCode == 0) || !hasData()) {
					page = 1;
					commentListResult = t;
				}
				updateView();
			}
		});
	}
	
	private void more() {
	 
		
		AsyncHelper.getInstance().async(new Callable<CommentListResult>() {

			@Override
			public CommentListResult call() throws Exception {
					return resourceService.getComments(getResId(), page+1, -1);
			}
		}, new AsyncHelper.UIRunnable<CommentListResult>() {

			@Override
			public void onPreExecute() {
			}

			@Override
			public void run(CommentListResult t) {
				// On failure, page and the data stay as they were, so the next pull-up asks for
				// the same page again; updateView still runs so the pull indicator stops.
				if (t!=null && t.resultCode==0) {
					page++;
					commentListResult.data.addAll(t.data);
					commentListResult.pageCount += t.pageCount;
					commentListResult.dataCount = t.dataCount;
				}
				updateView();
			}
		});
	}
	
	/**
	 * onRefreshComplete ends any running pull animation, and the mode offers pull-up only while
	 * hasMore is true; with no data at all, the error state is shown instead.
	 */
	private void updateView(){
		if(createView){
			if(hasData() ){
				myAdapter.setCommentListResult(commentListResult);
				myAdapter.notifyDataSetChanged();
				pullToRefreshListView.onRefreshComplete();
				if(hasMore()){
					pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				}else{
					pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
				myAdapter.notifyDataSetChanged();

				setContentEmpty(false);
				setContentShown(true);
			}else{
				setContentEmpty(true);
				setNetworkError(true);
			}
		}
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
		createView = false;
	}
	
}
