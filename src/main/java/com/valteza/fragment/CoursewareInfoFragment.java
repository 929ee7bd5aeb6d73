/*
 * Shows the details of one courseware item, chosen by an int id in the fragment arguments, and
 * drives its download and favourite actions. refresh() loads the resource on a background thread
 * through AsyncHelper, and updateView() fills the widgets only while createView is true, that is,
 * between onActivityCreated and onDestroyView. The download button's current label decides what a
 * click does, and updateDownloadState() sets that label from syncTaskInfo. A DataSetObserver,
 * registered in onCreate and unregistered in onDestroy, reloads syncTaskInfo whenever the sync
 * service reports a change. Three callbacks are looked up in onAttach and told about download
 * state changes.
 */
package com.valteza.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.valteza.ValtezaConfig;
import com.valteza.activity.ContainerActivity;
import com.valteza.api.bean.Result;
import com.valteza.api.bean.resource.ResourceItemBean;
import com.valteza.api.bean.resource.ResourceResult;
import com.valteza.callback.ProgressCallBack;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.sync.SyncTask;
import com.valteza.comm.sync.SyncTaskInfo;
import com.valteza.comm.test.activity.i.SyncTaskHelper;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.service.impl.AbstractResourceService;
import com.valteza.tools.OpenActivityHelper;
import com.valteza.worklearn.R;

import java.util.concurrent.Callable;

/**
 * Acts as its own ProgressCallBack, so the download actions a caller asks for go straight to the
 * sync task of this courseware.
 */
public class CoursewareInfoFragment extends ProgressFragment implements  View.OnClickListener ,ProgressCallBack {

	private View view;
	private ImageView iv_icon;
	private ImageView iv_download_icon;
	private TextView tv_name;
	private TextView tv_author;
	private TextView tv_copyright;
	private TextView tv_size;
	private TextView tv_downloadCounts;
	private TextView tv_download;
	private TextView tv_collect;
	private RatingBar ratingBar;
	private LinearLayout btn_download;
	private LinearLayout btn_collect;
	private AbstractResourceService resourceService;
	/**
	 * True from onActivityCreated until onDestroyView; updateView and the observer touch widgets
	 * only while it is set.
	 */
	private boolean createView=false;
	/**
	 * Set only after a login started from the collect button succeeds; the next updateView then
	 * collects once and clears it.
	 */
	private boolean isCollect=false;

	
	
	private ResourceResult resourceResult;
	private ResourceItemBean data;
	private SyncTaskHelper syncTaskHelper;
	/**
	 * Null when the sync service holds no task for this id, which updateDownloadState shows as the
	 * plain download state.
	 */
	private SyncTaskInfo syncTaskInfo;
	
	
	private RefreshActivity refreshActivity;
	private ProgressCallBack progressCallBack;
	private ProgressCallBack.DownloadStateCallBack downloadStateCallBack;
	
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	
	
	/**
	 * Called at the end of every refresh(), without waiting for the resource to load.
	 */
	public interface RefreshActivity{
		public void refreshActivity();
	}


	/**
	 * The id is read back by getResId(), which yields 0 if the argument is missing.
	 */
	public static Fragment newInstance(int resId) {
		Fragment fragment = new CoursewareInfoFragment();
		Bundle mBundle = new Bundle();
		mBundle.putInt("coursewareId", resId);
		fragment.setArguments(mBundle);
		return fragment;
	}
	
	private int getResId(){
		return getArguments().getInt("coursewareId", 0);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Each callback is first looked for in the fragment in R.id.container and then in the host
		// activity; the null checks keep one already found across a re-attach.
		if (refreshActivity == null) {
			Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.container);
			if(fragment instanceof RefreshActivity){
				this.refreshActivity = (RefreshActivity) fragment;
			}
		}
		if (refreshActivity == null) {
			if(activity instanceof RefreshActivity){
				this.refreshActivity = (RefreshActivity) activity;
			}
		}
		
		if (progressCallBack == null) {
			Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.container);
			if(fragment instanceof ProgressCallBack){
				this.progressCallBack = (ProgressCallBack) fragment;
			}
		}
		if (progressCallBack == null) {
			if(activity instanceof ProgressCallBack){
				this.progressCallBack = (ProgressCallBack) activity;
			}
		}
		
		if (downloadStateCallBack == null) {
			Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.container);
			if(fragment instanceof ProgressCallBack.DownloadStateCallBack){
				this.downloadStateCallBack = (ProgressCallBack.DownloadStateCallBack) fragment;
			}
		}
		if (downloadStateCallBack == null) {
			if(activity instanceof ProgressCallBack.DownloadStateCallBack){
				this.downloadStateCallBack = (ProgressCallBack.DownloadStateCallBack) activity;
			}
		}
		
		
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host activity must answer getSystemService("synctask_service") with a
		// SyncTaskHelper, or the cast fails.
		resourceService = AbstractResourceService.newInstance(getActivity());
		syncTaskHelper = (SyncTaskHelper) getActivity().getSystemService("synctask_service");
		// The task info is keyed by the same id that was passed to the lookup.
		this.syncTaskInfo = resourceService.getSyncTaskInfo(getResId()).get(getResId());
		// Registered before the first load so no task change is missed; onDestroy removes it
		// again.
		syncTaskHelper.registerDownloadObserver(dataSetObserver);
		refresh();
	}

	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only this inner layout is kept here; the view returned is the progress wrapper from the
		// super class, and onActivityCreated puts this layout into it.
		view = inflater.inflate(R.layout.fragment_courseware_info, container, false);
		iv_icon =(ImageView) view.findViewById(R.id.iv_book_detail_icon);
		iv_download_icon = (ImageView) view.findViewById(R.id.iv_download_icon);
		tv_name = (TextView) view.findViewById(R.id.tv_book_detail_name);
		tv_author = (TextView) view.findViewById(R.id.tv_book_detail_author);
		tv_copyright = (TextView) view.findViewById(R.id.tv_book_detail_copyright);
		tv_size = (TextView) view.findViewById(R.id.tv_book_detail_size);
		tv_downloadCounts = (TextView) view.findViewById(R.id.tv_book_detail_downloadcounts);
		ratingBar = (RatingBar) view.findViewById(R.id.ratingbar);
		btn_download = (LinearLayout) view.findViewById(R.id.llyt_download_button);
		btn_collect = (LinearLayout) view.findViewById(R.id.llyt_collect_button);
		btn_download.setOnClickListener(this);
		btn_collect.setOnClickListener(this);
		tv_download = (TextView) view.findViewById(R.id.download);
		tv_collect = (TextView) view.findViewById(R.id.collect);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(view);
		createView=true;
	}

	@Override
	public void refresh() {
		super.refresh();
		// Hides the content while loading, but only when a view exists and nothing was loaded
		// before; a reload with data keeps the old content shown.
		if (createView && !hasData()) {
			setContentEmpty(true);
			setContentShown(false);
		}
		AsyncHelper.getInstance().async(new Callable<ResourceResult>() {

			@Override
			public ResourceResult call() throws Exception {
				return resourceService.getResource(getResId(),1);
			}
		}, new AsyncHelper.UIRunnable<ResourceResult>() {

			@Override
			public void onPreExecute() {
				
			}

			@Override
			public void run(ResourceResult result) {
				// The result is kept even when no view exists yet, so that later calls can read
				// it.
				resourceResult=result;
				updateView();
			}
		});
		
		if (refreshActivity != null) {
			refreshActivity.refreshActivity();
		}
	}

	private void updateView() {
		if (createView) {
			if(hasData()){
				// hasData() has already checked that data is not null at this point.
				data=resourceResult.data;
				
				imageLoader.displayImage(data == null ? "" : data.imgUrl, iv_icon, options);
				tv_name.setText(data == null ? "" : data.name);
				// Converts bytes to KB, then picks the unit: for example, 2,097,152 bytes gives
				// 2048 KB, which is at least 1024, so it shows 2048/1024 = 2 with the M unit;
				// 512,000 bytes gives 500 KB.
				double fileSize=data==null? 0l:data.fileSize/1024;
				if(0.0==fileSize){
					tv_size.setText(getString(R.string.courseware_size)+OpenActivityHelper.doubleFormat(0.0)+getActivity().getString(R.string.KB));
				}else{
					tv_size.setText(getString(R.string.courseware_size)+ 
							(fileSize<1024?
									OpenActivityHelper.doubleFormat(fileSize)+getActivity().getString(R.string.KB):
									OpenActivityHelper.doubleFormat(fileSize/1024)+getActivity().getString(R.string.M)));
				}
				tv_author.setText(getString(R.string.belong_to_category)+(data==null || data.eduData==null ?getString(R.string.temporary_none):data.eduData.name));
				tv_copyright.setText(getString(R.string.copyright)+(data==null || data.copyright==null ?getActivity().getString(R.string.temporary_none):data.copyright));
				
				tv_downloadCounts.setText(Html.fromHtml(getString(R.string.download_counts)+
						(data==null? 0:data.downloadCount)+getActivity().getString(R.string.number)));
				// The text set here is compared against the same strings in onClick, so it also
				// picks the next collect action.
				tv_collect.setText(data!=null && data.collect ? getString(R.string.exam_cancelCollect) : getString(R.string.collect));
				
				// A login started from the collect button ends here after the reload: performClick
				// runs the usual click path, which now finds a user and calls collect().
				if(isCollect && data !=null && !data.collect){
					btn_collect.performClick();
					isCollect=false;
				}
				
				//添加评分
				ratingBar.setProgress(data!=null?data.evaScore:8);
				
				// Sets the download label from the task state, so it must run after the widgets
				// are filled and before the content is shown.
				this.updateDownloadState();
				
				setContentEmpty(false);
				setContentShown(true);
				
			}else{
				// Without a result, for example when the load failed, the empty view is shown with
				// a network error flag.
				setContentEmpty(true);
				setNetworkError(true);
			}
		}
	}
	
	private boolean hasData(){
		return resourceResult != null && resourceResult.data != null;
	}
	
	private void updateDownloadState() {
		// Both callback fields are used without a null check, so onAttach must have found a
		// fragment or activity that implements each one.
		if(syncTaskInfo==null){
			btn_download.setBackgroundResource(R.drawable.download_button_bg);
			iv_download_icon.setVisibility(View.VISIBLE);
			tv_download.setText(R.string.download);
			progressCallBack.downloadDelete();
		}else{
			// Maps the task to a label that onClick reads back: a running task shows stop,
			// progress of 100 or more shows play, any other state shows continue.
			if(syncTaskInfo.state ==  SyncTask.State.START.getValue()){
				btn_download.setBackgroundResource(R.drawable.book_detail_pause);
				tv_download.setText(R.string.stop);
				iv_download_icon.setVisibility(View.GONE);
				progressCallBack.downloadStart();
			}else{
				if(syncTaskInfo.progress >= 100){
					btn_download.setBackgroundResource(R.drawable.download_button_bg);
					iv_download_icon.setVisibility(View.VISIBLE);
					tv_download.setText(R.string.play);
					iv_download_icon.setVisibility(View.GONE);
					downloadStateCallBack.downloadSuccess();
				}else{
					btn_download.setBackgroundResource(R.drawable.download_button_bg);
					tv_download.setText(R.string.continue1);
					iv_download_icon.setVisibility(View.GONE);
					progressCallBack.downloadStop();
				}
			}
			// Reports the progress in every state except when there is no task.
			downloadStateCallBack.downloading(syncTaskInfo.progress);
		}
	}
	
	/**
	 * An empty or failed image URL falls back to the courseware drawable, which covers a missing
	 * imgUrl.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.courseware)
		.showImageOnFail(R.drawable.courseware)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.considerExifParams(false)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.build();
	
	@Override
	public void onClick(View v) {
		String text=null;
		switch (v.getId()) {
		case R.id.llyt_download_button:

			// The action is chosen by comparing the label text with the string resources used by
			// updateDownloadState, so the two must stay in step.
			TextView tv_download = (TextView) v.findViewById(R.id.download);
			text=tv_download.getText().toString();
			if (getString(R.string.download).equals(text)) {
				//如果没有登录
				if(resourceService.getCurrentUser()==null){
					Toast.makeText(getActivity(), getActivity().getString(R.string.pleaseLogin), Toast.LENGTH_SHORT).show();
					OpenActivityHelper.login(getActivity());
					return;
				}
				downloadStart();
			}else{
				// Re-reads the task before acting, because it may have changed since the last
				// observer call; this reads resourceResult.data, so the resource must already be
				// loaded.
				this.syncTaskInfo = resourceService.getSyncTaskInfo(resourceResult.data.id).get(resourceResult.data.id);
				if (getString(R.string.play).equals(text)) {
					OpenActivityHelper.playVideo(getActivity(),resourceResult.data.name,resourceService.getResParamBean(syncTaskInfo).getDestPath(),resourceResult.data.id);
				}else if(getString(R.string.stop).equals(text)){
					downloadStop();
				}else if(getString(R.string.continue1).equals(text)){
					downloadContinue();
				}
			}
			break;
		case R.id.llyt_collect_button:
			//如果没有登录
			if(resourceService.getCurrentUser()==null){
				// Opens the login screen in a ContainerActivity for a result; onActivityResult
				// then reloads and collects on its own.
				Intent intent=new Intent(getActivity(),ContainerActivity.class);
				intent.putExtra("title", getString(R.string.login));
				intent.putExtra("className", LoginFragment.class.getName());
				startActivityForResult(intent, LOGIN_REQUEST_CODE);
				return;
			}
			text=tv_collect.getText().toString();
			if (getString(R.string.collect).equals(text)) {
				collect();
			}else if(getString(R.string.exam_cancelCollect).equals(text)){
				cancelCollect();
			}
			
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * Shared by startActivityForResult in onClick and the check in onActivityResult.
	 */
	private final int LOGIN_REQUEST_CODE=10001;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful login from this fragment's request sets isCollect and reloads.
		if(LOGIN_REQUEST_CODE==requestCode && Activity.RESULT_OK == resultCode ){
			isCollect=true;
			refresh();
		}
	}
	
	private void collect(){
		AsyncHelper.getInstance().async(new Callable<Result>() {
			@Override
			public Result call() throws Exception {
				return resourceService.collect(getResId());
			}
		}, new AsyncHelper.UIRunnable<Result>() {
			// Built when collect() is called; the overridden show() makes the dialog
			// non-cancelable with a progress message before it appears.
			ProgressDialog progressDialog = new ProgressDialog(getActivity()){
				public void show() {
					setCancelable(false);
					setMessage(getString(R.string.collect_ing));
					super.show();
				}
			}; 
			@Override
			public void onPreExecute() {
				progressDialog.show();
			}

			@Override
			public void run(Result result) {
				progressDialog.dismiss();
				// A result code of 0 counts as success; a null result, for example after a failed
				// request, shows the failure toast.
				if(result!=null && result.resultCode ==0){
					
					resourceService.saveUserOperate("COURSEWARE_COLLECT", data == null ? null : data.name);
					
					//如果Fragment没有被回收
					if(isAdded()){
						TextView tv_collect = (TextView) view.findViewById(R.id.collect);
						tv_collect.setText(R.string.exam_cancelCollect);
					}else{
						resourceResult.data.collect = true;
					}
				}else{
					Toast.makeText(getActivity(), getString(R.string.collect_fail), Toast.LENGTH_LONG).show();
				}
				
			}
		});
	}
	
	/**
	 * Works the same way as collect(), but records no user operation.
	 */
	private void cancelCollect(){
		AsyncHelper.getInstance().async(new Callable<Result>() {
			@Override
			public Result call() throws Exception {
				return resourceService.cancelCollect(getResId());
			}
		}, new AsyncHelper.UIRunnable<Result>() {
			ProgressDialog progressDialog = new ProgressDialog(getActivity()){
				public void show() {
					setCancelable(false);
					setMessage(getString(R.string.cance_collect_ing));
					super.show();
				}
			}; 
			@Override
			public void onPreExecute() {
				progressDialog.show();
			}

			@Override
			public void run(Result result) {
				progressDialog.dismiss();
				if(result!=null &&result.resultCode ==0){
					//如果Fragment没有被回收
					if(isAdded()){
						TextView tv_collect = (TextView) view.findViewById(R.id.collect);
						tv_collect.setText(R.string.collect);
					}else{
						resourceResult.data.collect = false;
					}
				}else{
					Toast.makeText(getActivity(), getString(R.string.cance_collect_fail), Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// From here on updateView and the observer leave the widgets alone.
		createView=false;
	}

	@Override
	public void onDestroy() {
		// Removed before the super call so that no change notice reaches a destroyed fragment.
		syncTaskHelper.unregisterDownloadObserver(dataSetObserver);
		super.onDestroy();
	}

	@Override
	public void downloadStart() {
		// The path keeps the literal {resName} token and is passed to the service together with
		// the resource name; the loaded data must be present.
		resourceService.download(resourceResult.data.id,1,
				ValtezaConfig.getInstance().getCoursewareDownloadPath()+"{resName}."
		+getString(R.string.VideoSuffix),resourceResult.data.name);
	}

	@Override
	public void downloadContinue() {
		// Continue, stop and delete do nothing when no task exists.
		if(syncTaskInfo!=null){
			syncTaskHelper.startTask(syncTaskInfo);
		}
		
	}

	@Override
	public void downloadStop() {
		if(syncTaskInfo != null){
			syncTaskHelper.stopTask(syncTaskInfo);
		}
	}

	@Override
	public void downloadDelete() {
		if(syncTaskInfo!=null){
			// The task is stopped before it is deleted.
			syncTaskHelper.stopTask(syncTaskInfo);
			syncTaskHelper.deleteTask(syncTaskInfo);
		}
	}
	
	DataSetObserver dataSetObserver=new DataSetObserver() {
		
		@Override
		public void onChanged() {
			super.onChanged();
			
			SyncTaskInfo oldSyncTaskInfo = syncTaskInfo;
			
			// Reloaded on every notice, even without a view, so that syncTaskInfo stays current
			// for later clicks.
			syncTaskInfo=(SyncTaskInfo) resourceService.getSyncTaskInfo(getResId()).get(getResId());
			
			// Without a live view the widgets and the activity are not usable; the reloaded task
			// is drawn with the next notification that finds a view.
			if (!createView || getActivity() == null) {
				return;
			}
			
			// The toast appears only for a task that is new or whose updateTime changed since the
			// last notice, so a second notice about the same failed task does not show it again.
			if(syncTaskInfo != null &&  
							(oldSyncTaskInfo==null ||
							(syncTaskInfo.updateTime != oldSyncTaskInfo.updateTime 
							)) && syncTaskInfo.state == SyncTask.State.ERROR.getValue()){
				Toast.makeText(getActivity(), "课件下载失败", Toast.LENGTH_SHORT).show();
			}
			
			updateDownloadState();
			
		}
	};
}
