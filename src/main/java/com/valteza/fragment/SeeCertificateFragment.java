/*
 * Shows a course's completion certificate: it loads the certificate record off the UI thread,
 * displays the certificate image and name, and drives a download/open button from the course's
 * sync task state. onCreate gets the service and sync helper, registers a download observer and
 * calls refresh. refresh stores the background result and calls updateView, which only acts once
 * onActivityCreated has set createView. The observer and updateView both call updateProgress,
 * whose button text onClick later reads to pick between downloading and the redownload/open dialog
 * answered in onActivityResult.
 */
package com.valteza.fragment;

import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.valteza.ValtezaConfig;
import com.valteza.activity.DialogActivity;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.sync.SyncTask;
import com.valteza.comm.sync.SyncTaskInfo;
import com.valteza.comm.test.activity.i.SyncTaskHelper;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.worklearn.R;
import com.valteza.worklearnbusi.bean.SeeCertificateResultBean;
import com.valteza.worklearnbusi.impl.AbstractWorklearnService;
import com.valteza.worklearnbusi.impl.CertificateDownloadParamBean;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

public class SeeCertificateFragment extends ProgressFragment implements View.OnClickListener {

	private TextView tv_name;
	private ImageView iv_certificate;
	private Button btn_download, btn_application;
	private View contentView;
	private SyncTaskHelper syncTaskHelper;
	/**
	 * Set only after onActivityCreated hands contentView to setContentView; refresh and updateView
	 * check it so they never touch the content container before it exists.
	 */
	private boolean createView = false;
	private SeeCertificateResultBean seeCertificateResultBean;
	private SyncTaskInfo syncTaskInfo;
	private AbstractWorklearnService worklearnService;
	private SeeCertificateResultBean.Data data;
	/**
	 * Filled by updateView from the first data entry. While null or empty, tapping the image shows
	 * a toast and refreshes, and downloadCertificate shows a toast instead of downloading.
	 */
	private String diplomaUrl = "";
	/**
	 * Starts true, so tapping the image does nothing until a load fails or is cancelled and the
	 * listener sets it false.
	 */
	private boolean isLoadingComplete = true;
	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Memory and disk caching are both off, so every displayImage call fetches the url again; the
	 * custom displayer just puts the bitmap straight on the view.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.certificate_loading)
			.showImageForEmptyUri(R.drawable.certificate_load_fail)
			.showImageOnFail(R.drawable.certificate_load_fail)
			.cacheInMemory(false)
			.cacheOnDisc(false)
			.considerExifParams(true)
			.displayer(new BitmapDisplayer() {

				@Override
				public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {

					imageAware.setImageBitmap(bitmap);
				}
			})
			.build();

	/**
	 * Called through the sync helper when download tasks change; it re-reads this course's task so
	 * the button shows the latest state and progress.
	 */
	DataSetObserver dataSetObserver = new DataSetObserver() {

		@Override
		public void onChanged() {
			super.onChanged();
			syncTaskInfo = worklearnService.getSyncTaskInfo(getCourseId());
			updateProgress();
		}

	};

	private int getCourseId() {

		// Gives -1 when the fragment has no arguments; if arguments exist but lack the key, getInt
		// gives 0.
		return getArguments() == null ? -1 : getArguments().getInt("courseId");

	}

	private String getCourseName() {

		return getArguments() == null ? "" : getArguments().getString("courseName");

	}

	private String getCertificateName() {
		String courseName = getCourseName();
		// Empty when there is no course name, otherwise the course name plus a fixed suffix; used
		// as the fallback title and as the download's name.
		return nameIsNull(courseName) ? "" : courseName + "合格证书";

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Must run first: getSyncTaskInfo here and the background call in refresh both use the
		// service.
		worklearnService = AbstractWorklearnService.newInstance(getActivity());
		syncTaskInfo = worklearnService.getSyncTaskInfo(getCourseId());

		// The hosting activity must answer this service name with a SyncTaskHelper, or the cast
		// throws.
		syncTaskHelper = (SyncTaskHelper) getActivity().getSystemService("synctask_service");
		syncTaskHelper.registerDownloadObserver(dataSetObserver);

		refresh();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		contentView = inflater.inflate(R.layout.fragment_see_certificate, container, false);
		iv_certificate = (ImageView) contentView.findViewById(R.id.iv_certificate);
		tv_name = (TextView) contentView.findViewById(R.id.tv_certificate_name);
		btn_download = (Button) contentView.findViewById(R.id.btn_download_certificate);
		btn_application = (Button) contentView.findViewById(R.id.btn_paper_certificate);

		iv_certificate.setOnClickListener(this);
		btn_download.setOnClickListener(this);
		btn_application.setOnClickListener(this);

		// contentView is not returned here; the parent builds its own layout and onActivityCreated
		// places contentView into it.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		setContentView(contentView);
		createView = true;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_certificate:

			// A tap reloads the image only when a url exists and the last load did not complete.
			if (diplomaUrl != null && !"".equals(diplomaUrl)) {
				if (!isLoadingComplete) {
					imageLoader.displayImage(diplomaUrl, iv_certificate, options, listener);
				}
			} else {
				Toast.makeText(getActivity(), "证书加载地址出错", Toast.LENGTH_SHORT).show();
				SeeCertificateFragment.this.refresh();
			}
			break;

		case R.id.btn_download_certificate:
			// The button text is its state, set by updateProgress, so the action is chosen by
			// comparing it to string resources; during a download the button is disabled.
			String download = btn_download.getText().toString();
			if (getString(R.string.download_certificate).equals(download)) {
				downloadCertificate();
			} else if (getString(R.string.open_certificate).equals(download)) {
				// Positive means redownload and negative means open; the choice comes back in
				// onActivityResult under REQUEST_CODE_Certificate.
				DialogActivity.dialogStringBean dialog = new DialogActivity.dialogStringBean();
				dialog.title = getString(R.string.alert);
				dialog.content = "您可以选择“重新下载”或者“打开证书”。";
				dialog.positive = "重新下载";
				dialog.negative = "打开证书";
				Intent intent = new Intent(getActivity(), DialogActivity.class);
				intent.putExtra("showDialogIcon", false);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("dialogStringBean", dialog);
				intent.putExtras(mBundle);
				startActivityForResult(intent, REQUEST_CODE_Certificate);
			}

			break;

		case R.id.btn_paper_certificate:
			applicationPaperCerf();
			break;

		default:
			break;
		}
	}

	public void downloadCertificate() {
		// The file name is the current millisecond count; a url ending in ".png" gives "<download
		// path><millis>.png", and any other ending, even ".jpeg", gives ".jpg".
		String destPath = ValtezaConfig.getInstance().getDownloadPath() + System.currentTimeMillis();
		if (diplomaUrl != null && !"".equals(diplomaUrl)) {
			if (diplomaUrl.endsWith(".png"))
				destPath += ".png";
			else
				destPath += ".jpg";
			worklearnService.downloadCertificate(getCourseId(), diplomaUrl, destPath, getCertificateName());
		} else
			Toast.makeText(getActivity(), "数据获取失败", Toast.LENGTH_SHORT).show();
	}

	private final int REQUEST_CODE_Certificate = 1111;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only this request code with result code 2001 and an intent is handled; the
		// paper-certificate dialog's code 1001 is ignored.
		if (REQUEST_CODE_Certificate == requestCode && 2001 == resultCode && data != null) {
			int returnButton = data.getIntExtra("returnButton", -1);
			// 0: download again, 2: open the downloaded certificate
			switch (returnButton) {
			case 0:
				// The existing task is removed before a new download is queued for the same
				// course.
				syncTaskHelper.deleteTask(syncTaskInfo);
				downloadCertificate();
				break;
			case 2:
				// The task is read again rather than taken from the field, so the path comes from
				// the latest record.
				syncTaskInfo = worklearnService.getSyncTaskInfo(getCourseId());
				CertificateDownloadParamBean resParamBean = worklearnService.getResParamBean(syncTaskInfo);
				String destPath = resParamBean == null ? "" : resParamBean.getDestPath();
				if (destPath == null || "".equals(destPath)) {
					Toast.makeText(getActivity(), "数据获取失败", Toast.LENGTH_SHORT).show();
					break;
				}
				openCertificate(destPath);
				break;
			}

		}

	}

	private static Uri getOutputMediaFileUri(String path) {
		return Uri.fromFile(getOutputMediaFile(path));
	}

	/**
	 * Makes sure the parent directory exists; if a plain file sits at the parent path it is
	 * deleted and replaced by a directory. The File is returned whether or not mkdirs succeeded.
	 */
	private static File getOutputMediaFile(String path) {

		File mediaFile = new File(path);

		File parentFile = mediaFile.getParentFile();
		if (!parentFile.exists())
			parentFile.mkdirs();
		else if (parentFile.isFile()) {
			parentFile.delete();
			parentFile.mkdirs();
		}
		return mediaFile;
	}

	private void openCertificate(String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// A file uri with a wildcard image type lets any installed image viewer open it.
		intent.setDataAndType(getOutputMediaFileUri(path), "image/*");
		startActivity(intent);
	}

	/**
	 * Maps the task to the button: no task gives download, enabled; a started task gives
	 * downloading, disabled; progress of 100 or more gives open; anything else, such as a stopped
	 * task at 40, gives download again. Nothing happens while the fragment is not added.
	 */
	private void updateProgress() {
		if (isAdded())
			if (syncTaskInfo == null) {
				btn_download.setText(getString(R.string.download_certificate));
				btn_download.setEnabled(true);
			} else if (syncTaskInfo.state == SyncTask.State.START.getValue()) {
				btn_download.setText(getString(R.string.download_ing));
				btn_download.setEnabled(false);
			} else if (syncTaskInfo.progress >= 100) {
				btn_download.setText(getString(R.string.open_certificate));
				btn_download.setEnabled(true);
			} else {
				btn_download.setText(getString(R.string.download_certificate));
				btn_download.setEnabled(true);
			}
	}

	/**
	 * Does nothing without a loaded result; otherwise only the first entry's address and phone
	 * number are shown.
	 */
	public void applicationPaperCerf() {
		if (hasData()) {
			String content = "数据获取失败";
			List<SeeCertificateResultBean.Data> datas = seeCertificateResultBean.data;
			if (datas == null || datas.size() < 1)
				Toast.makeText(getActivity(), content, Toast.LENGTH_SHORT).show();
			else {
				SeeCertificateResultBean.Data data = datas.get(0);
				if (data == null) {
					Toast.makeText(getActivity(), content, Toast.LENGTH_SHORT).show();
					return;
				}
				String address = data.address;
				String tel = data.tel;

				DialogActivity.dialogStringBean dialog = new DialogActivity.dialogStringBean();
				dialog.title = getString(R.string.alert);
				// The color is inserted into the font tag as its decimal int value.
				int redId = getResources().getColor(R.color.text_red3);
				dialog.content = getString(R.string.applicate_paper_certificate) + "<br>" + "请联系：" + address
						+ "<br>" + "<big><font color='" + redId + "'>" + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"
						+ tel + "</font></big>";
				dialog.neutral = getString(R.string.ensure);
				Intent intent = new Intent(getActivity(), DialogActivity.class);
				intent.putExtra("showDialogIcon", false);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("dialogStringBean", dialog);
				intent.putExtras(mBundle);
				// Request code 1001 has no branch in onActivityResult, so closing this dialog
				// changes nothing here.
				startActivityForResult(intent, 1001);

			}

		}
	}

	private boolean hasData() {
		return seeCertificateResultBean != null;
	}

	@Override
	public void refresh() {

		super.refresh();
		// The empty/loading state is shown only when the view exists and no data is held; with
		// earlier data, the old content stays visible while reloading.
		if (createView && !hasData()) {
			setContentEmpty(true);
			setContentShown(false);
		}
		AsyncHelper.getInstance().async(new Callable<SeeCertificateResultBean>() {

			@Override
			public SeeCertificateResultBean call() throws Exception {

				// Runs off the UI thread; a null result reaches updateView and is shown as a
				// network error.
				return worklearnService.seeCertificate(getCourseId());
			}
		}, new AsyncHelper.UIRunnable<SeeCertificateResultBean>() {

			@Override
			public void onPreExecute() {

			}

			@Override
			public void run(SeeCertificateResultBean result) {

				// Stored even when null, so a failed reload drops earlier data.
				seeCertificateResultBean = result;
				updateView();
			}
		});

	}

	private void updateView() {
		// Without a created view or while detached this does nothing, though the result stays
		// stored.
		if (createView && isAdded())
			if (hasData()) {
				List<SeeCertificateResultBean.Data> datas = seeCertificateResultBean.data;
				String name = "";
				if (datas != null && datas.size() > 0) {
					data = datas.get(0);
					// Only the first entry is used; with an empty list diplomaUrl keeps its
					// previous value and the name falls back to getCertificateName.
					diplomaUrl = data == null ? "" : data.diplomaUrl;
					name = data == null ? "" : data.name;
				}
				// An empty url shows the fail drawable set by showImageForEmptyUri.
				imageLoader.displayImage(diplomaUrl, iv_certificate, options, listener);
				if (nameIsNull(name))
					name = getCertificateName();
				if (nameIsNull(name))
					tv_name.setVisibility(View.GONE);
				else {
					tv_name.setVisibility(View.VISIBLE);
					tv_name.setText(name);
				}
				updateProgress();
				setContentEmpty(false);
				setContentShown(true);
			} else {
				setContentEmpty(false);
				setNetworkError(true);
			}
	}

	public boolean nameIsNull(String name) {
		// Only null or the empty string count as missing; a name of spaces is kept.
		return name == null ? true : "".equals(name);
	}

	ImageLoadingListener listener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {

		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

			// Failure and cancellation both clear the flag, so the next tap on the image retries
			// the load.
			isLoadingComplete = false;
			if (SeeCertificateFragment.this.isAdded())
				Toast.makeText(SeeCertificateFragment.this.getActivity(), "证书加载失败", Toast.LENGTH_SHORT).show();

		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

			isLoadingComplete = true;
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			isLoadingComplete = false;

		}
	};

	@Override
	public void onDestroyView() {

		super.onDestroyView();
		// Stops the observer from calling updateProgress once the view's buttons are gone.
		syncTaskHelper.unregisterDownloadObserver(dataSetObserver);
	}
}
