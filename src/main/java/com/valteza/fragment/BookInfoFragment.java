/*
 * Shows the details of one book resource and drives its download and favourite actions. onCreate
 * reads the saved sync task state, registers a download observer and starts an async fetch of the
 * resource. Each fetch result is stored in resourceResult, then written into the views by
 * updateView once createView is true. The download button's label doubles as its state:
 * updateDownloadState sets it from syncTaskInfo, and onClick branches on that text. Favouriting
 * needs a logged-in user; after a successful login the isCollect flag makes the next data load
 * click the collect button once.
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

public class BookInfoFragment extends ProgressFragment implements View.OnClickListener, ProgressCallBack {
	private ResourceResult resourceResult;
	private LinearLayout btn_download, btn_collect;
	private ImageView iv_icon, iv_download_icon;
	private RefreshActivity refreshActivity;
	private ProgressCallBack progressCallBack;
	private ProgressCallBack.DownloadStateCallBack downloadStateCallBack;
	private TextView tv_name, tv_size, tv_author, tv_copyright, tv_downloadCounts, tv_download, tv_collect;
	private RatingBar ratingBar;
	/**
	 * True only between onActivityCreated and onDestroyView; refresh and updateView touch views
	 * only while it is set.
	 */
	private boolean createView = false;
	/**
	 * Set when the login screen returns RESULT_OK; updateView then performs one automatic collect
	 * and clears it.
	 */
	private boolean isCollect = false;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Any failed or empty-address cover load shows the book drawable, and covers are cached in
	 * memory and on disc.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.book)
			.showImageOnFail(R.drawable.book).cacheInMemory(true).cacheOnDisc(true).considerExifParams(false)
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
	/**
	 * The id is stored under "coursewareId"; getResId reads it back with a default of 0.
	 */
	public static Fragment newInstance(int resId) {
		Fragment fragment = new BookInfoFragment();
		Bundle mBundle = new Bundle();
		mBundle.putInt("coursewareId", resId);
		fragment.setArguments(mBundle);
		return fragment;
	}
	private View view;
	private AbstractResourceService resourceService;
	private SyncTaskInfo syncTaskInfo;
	private SyncTaskHelper syncTaskHelper;
	/**
	 * Runs on each download change notification and re-reads this resource's task. It toasts only
	 * for a new error: the state must be ERROR and updateTime must differ from the previous
	 * snapshot (or there was none). For example, old updateTime 5 and new 5 in ERROR shows
	 * nothing, while new 7 shows the toast.
	 */
	DataSetObserver dataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			super.onChanged();
			// 更新下载/暂停状态
			SyncTaskInfo oldSyncTaskInfo = syncTaskInfo;
			syncTaskInfo = resourceService.getSyncTaskInfo(getResId()).get(getResId());
			if ((syncTaskInfo != null)
					&& (oldSyncTaskInfo == null || syncTaskInfo.updateTime != oldSyncTaskInfo.updateTime)
					&& syncTaskInfo.state == SyncTask.State.ERROR.getValue()) {
				Toast.makeText(getActivity(), "书籍下载失败", Toast.LENGTH_SHORT).show();
			}
			updateDownloadState();
		}
	};
	private ResourceItemBean data;
	private final int LOGIN_REQUEST_CODE = 10001;

	private int getResId() {
		return getArguments().getInt("coursewareId", 0);
	}

	/**
	 * Each of the three callbacks is looked up separately: first the fragment in R.id.container,
	 * then the host activity. A callback stays null if neither implements it.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (refreshActivity == null) {
			Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.container);
			if (fragment instanceof RefreshActivity) {
				this.refreshActivity = (RefreshActivity) fragment;
			}
		}
		if (refreshActivity == null && activity instanceof RefreshActivity) {
			this.refreshActivity = (RefreshActivity) activity;
		}

		if (progressCallBack == null) {
			Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.container);
			if (fragment instanceof ProgressCallBack) {
				this.progressCallBack = (ProgressCallBack) fragment;
			}
		}
		if (progressCallBack == null && activity instanceof ProgressCallBack) {
			this.progressCallBack = (ProgressCallBack) activity;
		}

		if (downloadStateCallBack == null) {
			Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.container);
			if (fragment instanceof ProgressCallBack.DownloadStateCallBack) {
				this.downloadStateCallBack = (ProgressCallBack.DownloadStateCallBack) fragment;
			}
		}
		if (downloadStateCallBack == null && activity instanceof ProgressCallBack.DownloadStateCallBack) {
			this.downloadStateCallBack = (ProgressCallBack.DownloadStateCallBack) activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The first sync task snapshot is taken before the observer is registered, so the button
		// starts from the stored state. refresh here runs before any view exists.
		resourceService = AbstractResourceService.newInstance(getActivity());
		syncTaskHelper = (SyncTaskHelper) getActivity().getSystemService("synctask_service");
		syncTaskInfo = resourceService.getSyncTaskInfo(getResId()).get(getResId());
		syncTaskHelper.registerDownloadObserver(dataSetObserver);
		refresh();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_book_info, container, false);
		iv_icon = (ImageView) view.findViewById(R.id.iv_book_detail_icon);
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
		// The inflated layout is kept in view and handed to setContentView in onActivityCreated;
		// the returned view comes from ProgressFragment.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(view);
		createView = true;
	}

	@Override
	public void refresh() {
		super.refresh();
		if (createView) {
			if (!hasData()) {
				setContentEmpty(true);
				setContentShown(false);
			}
		}

		AsyncHelper.getInstance().async(new Callable<ResourceResult>() {
			@Override
			public ResourceResult call() throws Exception {
				// Type 2 is the same type passed to download in downloadStart.
				return resourceService.getResource(getResId(), 2);
			}
		}, new AsyncHelper.UIRunnable<ResourceResult>() {
			@Override
			public void onPreExecute() {
			}

			@Override
			public void run(ResourceResult t) {
				// The result is stored even when updateView skips drawing because the view is
				// gone.
				resourceResult = t;
				updateView();
			}

		});
		if (refreshActivity != null) {
			refreshActivity.refreshActivity();
		}
	}

	private void updateView() {
		if (createView) {
			if (hasData()) {
				data = resourceResult.data;
				imageLoader.displayImage(data == null ? "" : data.imgUrl, iv_icon, options);
				tv_name.setText(data == null ? "" : data.name);
				resourceService.saveUserOperate("BOOKS_DETAILS", data == null ? "" : data.name);
				// Size is first turned into KB; at 1024 KB or more it is shown in M. For example,
				// 2097152 gives 2048 KB and so shows 2 M, while 512000 gives 500 KB.
				double fileSize = data == null ? 0 : (data.fileSize / 1024);
				if (0.0 == fileSize) {
					tv_size.setText(getString(R.string.book_size)
							+ OpenActivityHelper.doubleFormat(0) + getActivity().getString(R.string.KB));
				} else {
				tv_size.setText(getString(R.string.book_size)
						+ (fileSize < 1024 ? (OpenActivityHelper.doubleFormat(fileSize)
								+ getActivity().getString(R.string.KB))
								: (OpenActivityHelper.doubleFormat(fileSize / 1024)
										+ getActivity().getString(R.string.M))));
				}
				tv_author.setText(getString(R.string.author)
						+ (data == null || data.author == null || "".equals(data.author) ? "admin"
								: data.author));
				tv_copyright
						.setText(getString(R.string.copyright) + (data == null || data.copyright == null
								? getActivity().getString(R.string.temporary_none) : data.copyright));
				tv_downloadCounts.setText(Html.fromHtml(getString(R.string.download_counts) + (data == null ? 0
						: data.downloadCount) + getActivity().getString(R.string.number)));
				// From here on data keeps the same null guard used above.
				tv_collect.setText(data != null && data.collect ? getString(R.string.exam_cancelCollect)
						: getString(R.string.collect));
				// tv_collect was just set to the collect label, so the simulated click goes to
				// collect() through onClick. It fires only when the item is not already
				// favourited.
				if (isCollect && data != null && !data.collect) {
					btn_collect.performClick();
					isCollect = false;
				}
				ratingBar.setProgress(data == null ? 0 : data.evaScore);
				updateDownloadState();
				setContentEmpty(false);
				setContentShown(true);
			} else {
				// With no result the fragment shows the empty view with the network error state.
				setContentEmpty(true);
				setNetworkError(true);
			}

		}
	}

	private boolean hasData() {
		return resourceResult != null;
	}

	/**
	 * When no task exists, the button offers download and the progress callback is told of a
	 * delete. A running task offers stop, a task at 100 or more offers open, and anything else
	 * offers continue. Every existing task also reports its progress through downloading.
	 */
	private void updateDownloadState() {
		if (syncTaskInfo == null) {
			// 未下载
			btn_download.setBackgroundResource(R.drawable.download_button_bg);
			iv_download_icon.setVisibility(View.VISIBLE);
			tv_download.setText(R.string.download);
			progressCallBack.downloadDelete();
		} else {
			if (syncTaskInfo.state == SyncTask.State.START.getValue()) {
				btn_download.setBackgroundResource(R.drawable.book_detail_pause);
				tv_download.setText(R.string.stop);
				iv_download_icon.setVisibility(View.GONE);
				progressCallBack.downloadStart();
			} else if (syncTaskInfo.progress >= 100) {
				btn_download.setBackgroundResource(R.drawable.download_button_bg);
				iv_download_icon.setVisibility(View.VISIBLE);
				tv_download.setText(R.string.open);
				iv_download_icon.setVisibility(View.GONE);
				downloadStateCallBack.downloadSuccess();
			} else {
				// 继续下载
				btn_download.setBackgroundResource(R.drawable.download_button_bg);
				tv_download.setText(R.string.continue1);
				iv_download_icon.setVisibility(View.GONE);
				progressCallBack.downloadStop();
			}
			downloadStateCallBack.downloading(syncTaskInfo.progress);
		}
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.llyt_download_button:
			// The label read here is the one updateDownloadState wrote, so the branch taken
			// follows the current download state.
			TextView tv_download = (TextView) v.findViewById(R.id.download);
			String text = tv_download.getText().toString();
			if (getString(R.string.download).equals(text)) {
				// Downloads need a logged-in user; otherwise a toast is shown and the login screen
				// opens.
				if (resourceService.getCurrentUser() == null) {
					Toast.makeText(getActivity(), getActivity().getString(R.string.pleaseLogin), Toast.LENGTH_SHORT)
							.show();
					OpenActivityHelper.login(getActivity());
				} else {
					downloadStart();
				}
			}else {
				// The task is looked up again by the loaded data id, so open, stop and continue
				// use the latest record.
				syncTaskInfo = resourceService.getSyncTaskInfo(resourceResult.data.id)
						.get(resourceResult.data.id);
				if (getString(R.string.open).equals(text)) {
					// The path of the downloaded file comes from the task's resource parameters.
					OpenActivityHelper.readBook(BookInfoFragment.this.getActivity(), resourceResult.data.name,
							resourceService.getResParamBean(syncTaskInfo).getDestPath());
				} else {
					if (getString(R.string.stop).equals(text)) {
						downloadStop();
					} else if (getString(R.string.continue1).equals(text)) {
						downloadContinue();
					}
				}
			}
			break;
		case R.id.llyt_collect_button:
			// A guest is sent to ContainerActivity hosting LoginFragment for a result;
			// onActivityResult then resumes the collect.
			if (resourceService.getCurrentUser() == null) {
				Intent intent = new Intent(getActivity(), ContainerActivity.class);
				intent.putExtra("title", getString(R.string.login));
				intent.putExtra("className", LoginFragment.class.getName());
				startActivityForResult(intent, LOGIN_REQUEST_CODE);
			} else {
				String text2 = tv_collect.getText().toString();
				if (getString(R.string.collect).equals(text2)) {
					collect();
				} else if (getString(R.string.exam_cancelCollect).equals(text2)) {
					cancelCollect();
				}
			}
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful login for this request code sets the pending collect and reloads the
		// details.
		if (LOGIN_REQUEST_CODE == requestCode && Activity.RESULT_OK == resultCode) {
			isCollect = true;
			refresh();
		}
	}

	private void collect() {
		AsyncHelper.getInstance().async(new Callable<Result>() {
			@Override
			public Result call() throws Exception {
				return resourceService.collect(getResId());
			}
		}, new AsyncHelper.UIRunnable<Result>() {
			// The dialog cannot be cancelled, so the user waits for the request to finish.
			ProgressDialog progressDialog = new ProgressDialog(getActivity()) {
				@Override
				public void show() {
					setCancelable(false);
					setMessage(getString(R.string.collect_ing));
					super.show();
				};
			};
			@Override
			public void onPreExecute() {
				progressDialog.show();
			}

			@Override
			public void run(Result t) {
				progressDialog.dismiss();
				// A null result or a non-zero resultCode counts as failure.
				if (t != null && t.resultCode == 0) {
					resourceService.saveUserOperate("BOOKS_COLLECT", data == null ? null : data.name);
					// If the fragment is attached the label changes at once; otherwise the flag is
					// written into the cached data so the next updateView shows it.
					if (isAdded()) {
						((TextView) view.findViewById(R.id.collect)).setText(R.string.exam_cancelCollect);
					} else {
						resourceResult.data.collect = true;
					}
				} else {
					Toast.makeText(getActivity(), getString(R.string.collect_fail), Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	/**
	 * Mirrors collect(), calling cancelCollect and setting the label back to collect.
	 */
	private void cancelCollect() {
		AsyncHelper.getInstance().async(new Callable<Result>() {
			@Override
			public Result call() throws Exception {
				return resourceService.cancelCollect(getResId());
			}
		}, new AsyncHelper.UIRunnable<Result>() {
			ProgressDialog progressDialog = new ProgressDialog(getActivity()) {
				@Override
				public void show() {
					setCancelable(false);
					setMessage(getString(R.string.cance_collect_ing));
					super.show();
				};
			};
			@Override
			public void onPreExecute() {
				progressDialog.show();
			}

			@Override
			public void run(Result t) {
				progressDialog.dismiss();
				if (t != null && t.resultCode == 0) {
					if (isAdded()) {
						((TextView) view.findViewById(R.id.collect)).setText(R.string.collect);
					} else {
						resourceResult.data.collect = false;
					}
				} else {
					Toast.makeText(getActivity(), getString(R.string.cance_collect_fail), Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cleared so async results that arrive later do not write into views that no longer exist.
		createView = false;
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreate, so the observer stops getting download changes
		// once the fragment is destroyed.
		syncTaskHelper.unregisterDownloadObserver(dataSetObserver);
		super.onDestroy();
	}

	/**
	 * Implemented by the host activity or container fragment; refresh calls it whenever the
	 * details are reloaded.
	 */
	public interface RefreshActivity {
		void refreshActivity();
	}

	@Override
	public void downloadStart() {
		// The target path is the book download folder plus the literal "{resName}." and the book
		// suffix, with the resource name passed separately.
		resourceService.download(resourceResult.data.id, 2, ValtezaConfig.getInstance().getBookDownloadPath()
				+ "{resName}." + getString(R.string.BookSuffix), resourceResult.data.name);
	}

	@Override
	public void downloadContinue() {
		// With no known task, continue and stop do nothing.
		if (syncTaskInfo != null) {
			syncTaskHelper.startTask(syncTaskInfo);
		}
	}

	@Override
	public void downloadStop() {
		if (syncTaskInfo != null) {
			syncTaskHelper.stopTask(syncTaskInfo);
		}
	}

	@Override
	public void downloadDelete() {
		// The task is stopped before it is deleted.
		if (syncTaskInfo != null) {
			syncTaskHelper.stopTask(syncTaskInfo);
			syncTaskHelper.deleteTask(syncTaskInfo);
		}
	}
}
