/*
 * Shows a book's detail page: a header that hosts BookInfoFragment, a sticky-header
 * pull-to-refresh list whose adapter switches between an introduction tab and a comments tab, and
 * a download progress bar. Resource details (refresh) and comments (refresh2, more2) load
 * separately into resourceResult and commentListResult. Both paths go through updateView to
 * initData, which always hands both results to the adapter and picks the pull mode from the
 * current tab. Download control runs both ways: clicks and dialog results call the child's
 * ProgressCallBack, while the download* callbacks here redraw the bar and set the tag that onClick
 * reads. createView restricts view updates to the time between onActivityCreated and
 * onDestroyView.
 */
package com.valteza.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.valteza.activity.BookCommentActivity;
import com.valteza.activity.DialogActivity;
import com.valteza.adapter.BookDetailAdapter;
import com.valteza.api.bean.resource.CommentListResult;
import com.valteza.api.bean.resource.ResourceResult;
import com.valteza.api.bean.resource.ResourceItemBean;
import com.valteza.callback.ProgressCallBack;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.comm.test.view.PullToRefreshStickyListHeadersListView;
import com.valteza.service.impl.AbstractResourceService;
import com.valteza.worklearn.R;

import java.util.concurrent.Callable;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class BookDetailFragment extends ProgressFragment implements  View.OnClickListener , PullToRefreshBase.OnRefreshListener2<StickyListHeadersListView> , BookInfoFragment.RefreshActivity,ProgressCallBack.DownloadStateCallBack ,ProgressCallBack {

	public static final String  COURSEWAREID = "coursewareId";
	public static final String TYPE = "type";
	
	private 		PullToRefreshStickyListHeadersListView listView;
	private 		BookDetailAdapter myAdapter;
	
	private ResourceResult resourceResult;
	private CommentListResult commentListResult;
	private AbstractResourceService resourceService;
	private Fragment fragment;
	private View headerView;
	private View contentView;
	
	private boolean createView = false;
	private int page = 1;
	private int resId;
	/**
	 * Tab ids passed to adapter.setTab and updateView; COMMENT is also sent as the TYPE extra to
	 * BookCommentActivity and as the second argument to getResource.
	 */
	private final int INTRODUCE = 1 ;
	private final int COMMENT = 2 ;
	
	private LinearLayout llyt_progress;
	private TextView tv_progress;
	private ImageView iv_startOrPause;
	private ImageView iv_delete;
	private ProgressBar pb_progress;
	private ProgressCallBack progressCallBack;
	/**
	 * Holds the start/pause button's current state as its view tag: "start" after downloadStop,
	 * "pause" after downloadStart or downloadContinue, and "again" after downloadSuccess; onClick
	 * looks them up by index.
	 */
	private String[] tags = {"start","pause","again"};
	/**
	 * Request code for the re-download dialog; the delete dialog uses 1001, and both expect result
	 * code 2001 back from DialogActivity.
	 */
	private final int AGAIN_DOWNLOAD_REQUEST_CODE = 11100;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resourceService = AbstractResourceService.newInstance_2(getActivity());
		resId = getArguments().getInt(COURSEWAREID);
		
			// The anonymous adapter calls back into this fragment for tab switches and for opening
			// the comment screen; each tab loads its data only while the adapter has no result for
			// it, and otherwise just redraws.
			myAdapter = new BookDetailAdapter(getActivity(),ResourceItemBean.TYPE_BOOK) {
				@Override
				public void startActivity() {
					Intent intent = new Intent(BookDetailFragment.this.getActivity(), BookCommentActivity.class);
					intent.putExtra(COURSEWAREID, resId);
					intent.putExtra(TYPE,COMMENT);
					intent.putExtra("title", BookDetailFragment.this.getString(R.string.book_comment));
					intent.putExtra("showHomeBtn", true);
					// Started from the fragment, so the result comes back to onActivityResult
					// here, where a successful comment switches to the comments tab and reloads
					// them.
					BookDetailFragment.this.startActivityForResult(intent, BookCommentActivity.REQUEST_CODE);
				}
				
				@Override
				public void activiteIntroduce() {
					myAdapter.setTab(INTRODUCE);
					// This checks the adapter's copy, which only initData sets, and not this
					// fragment's resourceResult field.
					if(myAdapter.getResourceResult()==null){
						refresh();
					}else{
						updateView(INTRODUCE);
					}
				}
				
				@Override
				public void activiteComment() {
					myAdapter.setTab(COMMENT);
					if(myAdapter.getCommentListResult()==null){
						refresh2();
					}else{
						updateView(COMMENT);
					}
				}
				
				@Override
				public void activiteWhoWatch() {}
				
			};
		 
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		contentView = 	inflater.inflate(R.layout.activity_book_detail2, container,false);
		contentView.findViewById(R.id.titlebar2).setVisibility(View.GONE);
		llyt_progress = (LinearLayout) contentView.findViewById(R.id.llyt_progress);
		tv_progress = (TextView) contentView.findViewById(R.id.tv_progress);
		iv_startOrPause = (ImageView) contentView.findViewById(R.id.iv_start_or_pause);
		iv_delete = (ImageView) contentView.findViewById(R.id.iv_download_delete);
		iv_startOrPause.setOnClickListener(this);
		iv_delete.setOnClickListener(this);
		pb_progress = (ProgressBar) contentView.findViewById(R.id.pb_book_download);
		listView = (PullToRefreshStickyListHeadersListView) contentView.findViewById(R.id.list);
		  // headerView holds R.id.container2, where BookInfoFragment is placed through the
		  // activity's fragment manager; commit() is asynchronous, so the replace runs after
		  // headerView has been added to the list below.
		  headerView  = inflater.inflate(R.layout.container2, null);
		fragment  = BookInfoFragment.newInstance(resId);
		getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container2, fragment).commit();
		// Set only when BookInfoFragment implements ProgressCallBack; every download control
		// checks it for null first.
		if(fragment!=null  && fragment instanceof ProgressCallBack){
			progressCallBack = (ProgressCallBack) fragment;
		}
		listView.getRefreshableView().addHeaderView(headerView);
		listView.getRefreshableView().setAdapter(myAdapter);
		listView.setOnRefreshListener(this);
		// Returns the superclass container; contentView is put inside it later, in
		// onActivityCreated.
		return  super.onCreateView(inflater, container, savedInstanceState);
	}
	@Override
	public void refreshActivity() {
		myAdapter.activiteIntroduce();
		refresh2();
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// onCreate starts no request, so loading comes from the adapter's tab callbacks,
		// refreshActivity or a pull.
		setContentView(contentView);
		createView = true;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// data is read only when BookCommentActivity returned RESULT_OK.
		if(BookCommentActivity.REQUEST_CODE == requestCode && BookCommentActivity.RESULT_OK == resultCode){
			boolean isCommentSuccess = data.getBooleanExtra("isCommentSuccess", false);
			if(isCommentSuccess){
				myAdapter.setTab(COMMENT);
				refresh2();
			}
		}
		// For the delete dialog, returnButton 2 hides the bar here and then tells the child to
		// delete; any other answer leaves the download stopped, since onClick stopped it before
		// opening the dialog.
		if(1001 == requestCode && 2001 == resultCode){
			int returnButton = data.getIntExtra("returnButton", -1);
			switch (returnButton) {
			case 2:
				downloadDelete();
				if(progressCallBack!=null)
					progressCallBack.downloadDelete();
				break;

			default:
				break;
			}
		}
		// For the re-download dialog, returnButton 2 makes the child delete and then start again,
		// in that order.
		if(AGAIN_DOWNLOAD_REQUEST_CODE == requestCode && 2001 == resultCode){
			int returnButton = data.getIntExtra("returnButton", -1);
			switch (returnButton) {
			case 2:
				if(progressCallBack!=null){
					progressCallBack.downloadDelete();
					progressCallBack.downloadStart();
				}
				break;

			default:
				break;
			}
		}
	}
	
	@Override
	public void refresh() {
		
		// The loading state is shown only while no resource has been loaded yet.
		if(createView && !hasData()){
			setContentEmpty(true);
			setContentShown(false);
		}
		
		AsyncHelper.getInstance().async(new Callable<ResourceResult>() {
 
			@Override
			public ResourceResult call() throws Exception {
				 return  resourceService.getResource(resId,COMMENT);
					
			 
			}
		}, new AsyncHelper.UIRunnable<ResourceResult>() {

			@Override
			public void onPreExecute() {
			}

			@Override
			public void run(ResourceResult t) {
				// Stored unconditionally, even when null, so a failed reload switches the screen
				// to the network error.
				resourceResult =t;			
				updateView(INTRODUCE);
			}
		});
	}
	private void refresh2(){
		if(createView && !hasData2()){
			setContentEmpty(true);
			setContentShown(false);
		}
		
		AsyncHelper.getInstance().async(new Callable<CommentListResult>() {
 
			@Override
			public CommentListResult call() throws Exception {
				 return  resourceService.getComments(resId,1,-1);
					
			 
			}
		}, new AsyncHelper.UIRunnable<CommentListResult>() {

			@Override
			public void onPreExecute() {
			}

			@Override
			public void run(CommentListResult t) {
				// A failed reload keeps the existing comments; a first load stores whatever came
				// back, even null, and that decides between list and error.
				if ((t != null && t.resultCode == 0) || !hasData2()) {
					page= 1;			
					commentListResult = t;
				}
				updateView(COMMENT);
			}
		});
	}


	private boolean hasData(){
		return resourceResult!=null ;
	}
	private boolean hasData2(){
		return commentListResult!=null  ;
	}
	private void more2() {
		
		AsyncHelper.getInstance().async(new Callable<CommentListResult>() {

			@Override
			public CommentListResult call() throws Exception {
					return resourceService.getComments(resId, page+1, -1);
			}
		}, new AsyncHelper.UIRunnable<CommentListResult>() {

			@Override
			public void onPreExecute() {
			}

			@Override
			public void run(CommentListResult t) {
				// On failure, page and the data stay unchanged, so the next pull-up retries the
				// same page; updateView still runs so the indicator stops.
				if (t!=null && t.resultCode==0) {
					page++;
					commentListResult.data.addAll(t.data);
					commentListResult.pageCount += t.pageCount;
					commentListResult.dataCount = t.dataCount;
				}
				updateView(COMMENT);
			}
		});
	}
	/**
	 * id chooses which result must exist before drawing; when it exists, initData redraws with
	 * both results, and when it is missing, the error state is shown.
	 */
	private void updateView(int id){
		if(createView){
			 
			switch (id) {
			case INTRODUCE:
				if(hasData()){
					initData();
				}else{
					setContentEmpty(true);
					setNetworkError(true);
				}
				break;
			case COMMENT:
				if(hasData2() ){
					initData();
				}else{
					setContentEmpty(true);
					setNetworkError(true);
				}
				break;
			}
		}
	}
	public void initData(){
		myAdapter.setCommentListResult(commentListResult);
		myAdapter.setResourceResult(resourceResult);
		// Falls back to "" when the resource or its data is missing, as happens when comments load
		// before the resource does.
		myAdapter.setResName(resourceResult==null?"":resourceResult.data==null?"":resourceResult.data.name);
		myAdapter.notifyDataSetChanged();
		listView.onRefreshComplete();
		// The introduction tab turns pulling off entirely; the comments tab allows pull-up only
		// while hasMore2 is true.
		if(INTRODUCE == myAdapter.getTab()){
			listView.setMode(PullToRefreshBase.Mode.DISABLED);
		}else{
			if(hasMore2()){
				listView.setMode(PullToRefreshBase.Mode.BOTH);
			}else{
				listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
		}
		setContentEmpty(false);
		setContentShown(true);
	}
	
	/**
	 * Same running-total check as on the comments page: with dataCount 25, pull-up stays on until
	 * the accumulated pageCount reaches 25.
	 */
	private boolean hasMore2(){
		return commentListResult!=null && commentListResult.dataCount > commentListResult.pageCount;
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.iv_start_or_pause:
			// "start" means stopped, so a click continues; "pause" means running, so a click
			// stops; "again" asks for confirmation, and the restart is then handled in
			// onActivityResult.
			if(tags[0].equals(v.getTag())){
				if(progressCallBack!=null)
					progressCallBack.downloadContinue();
			}
			if(tags[1].equals(v.getTag())){
				if(progressCallBack!=null)
					progressCallBack.downloadStop();
			}
			if(tags[2].equals(v.getTag())){
				DialogActivity.dialogStringBean dialog = new DialogActivity.dialogStringBean();
				dialog.title = getString(R.string.again_download_title);
				dialog.content = getString(R.string.again_download_content);
				dialog.positive = getString(R.string.cance);
				dialog.negative = getString(R.string.ensure);
				Intent intent = new Intent(getActivity(), DialogActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("dialogStringBean", dialog);
				intent.putExtras(mBundle);
				startActivityForResult(intent, AGAIN_DOWNLOAD_REQUEST_CODE);
			}
			break;
		case R.id.iv_download_delete:
			// Stops the download before asking, so it stays paused while the dialog is open.
			if(progressCallBack!=null)
				progressCallBack.downloadStop();
			DialogActivity.dialogStringBean dialog = new DialogActivity.dialogStringBean();
			dialog.title = getString(R.string.delete_task);
			dialog.content = getString(R.string.you_want_delete_download_task_really);
			dialog.positive = getString(R.string.cance);
			dialog.negative = getString(R.string.delete);
			Intent intent = new Intent(getActivity(), DialogActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("dialogStringBean", dialog);
			intent.putExtras(mBundle);
			startActivityForResult(intent, 1001);
			break;

		default:
			break;
		}
		
	}
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<StickyListHeadersListView> refreshView) {
		//load comments
		refresh2();
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<StickyListHeadersListView> refreshView) {
		//load more comments
		more2();
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
createView = false;
	}
	@Override
	public void downloadSuccess() {
		// Gives the button the "again" tag, so the next click opens the re-download dialog.
		iv_startOrPause.setTag(tags[2]);
		iv_startOrPause.setImageResource(R.drawable.download_again);
		llyt_progress.setVisibility(View.VISIBLE);
		tv_progress.setVisibility(View.VISIBLE);
	}
	@Override
	public void downloadFailure() {
	}
	@Override
	public void downloading(int progress) {
		pb_progress.setProgress(progress);
		// Shows the percentage as text, for example 42 becomes "42%".
		tv_progress.setText(new StringBuilder(String.valueOf(progress)).append("%").toString());
	}
	@Override
	public void downloadStart() {
		pb_progress.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_style));
		iv_startOrPause.setImageResource(R.drawable.download_pause);
		iv_startOrPause.setTag(tags[1]);
		llyt_progress.setVisibility(View.VISIBLE);
		tv_progress.setVisibility(View.VISIBLE);
	}
	@Override
	public void downloadContinue() {
		pb_progress.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_style));
		iv_startOrPause.setImageResource(R.drawable.download_pause);
		iv_startOrPause.setTag(tags[1]);
		llyt_progress.setVisibility(View.VISIBLE);
		tv_progress.setVisibility(View.VISIBLE);
	}
	@Override
	public void downloadStop() {
		// The stopped state uses progressbar_style2, while start and continue use
		// progressbar_style.
		pb_progress.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_style2));
		iv_startOrPause.setImageResource(R.drawable.download_start);
		iv_startOrPause.setTag(tags[0]);
		llyt_progress.setVisibility(View.VISIBLE);
		tv_progress.setVisibility(View.VISIBLE);
	}
	@Override
	public void downloadDelete() {
		// Only hides the bar; deleting the download itself is the child's job, through
		// progressCallBack.
		llyt_progress.setVisibility(View.GONE);
		tv_progress.setVisibility(View.GONE);
	}
}
