/*
 * Collects a certificate application for a course: name, sex, ID number and an uploaded photo. A
 * photo is taken or picked through the Camera object obtained from getSystemService, passed
 * through camera.crop, and compressed when it is larger than 256 KB. The resulting path is then
 * shown through the handler, and showing a new photo clears any earlier upload. The upload button
 * sends that file and keeps the server result. submit proceeds only after a successful upload, and
 * it sends the course id, a numeric sex code and the photo id. When the server answers with
 * resultCode 0, the hosting activity finishes with RESULT_OK. Network calls run through
 * AsyncHelper behind non-cancelable progress dialogs.
 */
package com.valteza.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.valteza.ValtezaConfig;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.activity.i.Camera;
import com.valteza.worklearn.R;
import com.valteza.worklearnbusi.bean.SeeCertificateResultBean;
import com.valteza.worklearnbusi.bean.UploadPhotoResult;
import com.valteza.worklearnbusi.impl.AbstractWorklearnService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

public class SubmitApplicationCertificFragment extends Fragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

	private View contentView;
    private AbstractWorklearnService worklearnService;
    
    /**
     * Holds the checked radio button's label text, not a code; submit maps it to 1 or 2.
     */
    private String sex;
    private RadioButton rb_man, rb_woman;
    
    /**
     * Server result of the last successful upload; its id is sent as the photo id on submit, and
     * displaying a new photo clears it.
     */
    private UploadPhotoResult uploadPhotoResult;
    private ImageView iv_icon;
    private Camera camera;
    /**
     * Local path of the latest cropped or compressed photo, set from the camera callbacks; it
     * stays null until a photo is prepared.
     */
    private String uploadPhotoPath;
    
    ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Shows the upload_icon drawable while loading and for empty or failed loads; the custom
     * displayer puts the bitmap into the view directly.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.upload_icon)
            .showImageForEmptyUri(R.drawable.upload_icon)
            .showImageOnFail(R.drawable.upload_icon)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .considerExifParams(true)
            .displayer(new BitmapDisplayer() {
                @Override
                public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
                    imageAware.setImageBitmap(bitmap);
                }
            })
            .build();
    
    /**
     * Message what-code that the handler uses to display a newly prepared photo.
     */
    private final int loadImage = 0;
    
	/**
	 * Returns -1 when the fragment has no arguments; with arguments but no "courseId" key,
	 * Bundle.getInt gives 0.
	 */
	private int getCourseId() {
		return getArguments() == null ? -1 : getArguments().getInt("courseId");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		worklearnService = AbstractWorklearnService.newInstance(getActivity());
		camera = (Camera) getActivity().getSystemService("camera_service");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fragment_submit_application, container, false);
		return contentView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		rb_man = (RadioButton) view.findViewById(R.id.rbtn_man);
        // The man button is checked and sex is seeded from its label here, because
        // onCheckedChanged only reports later changes.
        rb_man.setChecked(true);
        sex = rb_man.getText().toString();
        rb_woman = (RadioButton) view.findViewById(R.id.rbtn_woman);
		((RadioGroup) view.findViewById(R.id.rg_sex)).setOnCheckedChangeListener(this);
		
		view.findViewById(R.id.btn_submit_application).setOnClickListener(this);
		view.findViewById(R.id.btn_upload_photo).setOnClickListener(this);
		
		iv_icon = (ImageView) view.findViewById(R.id.upload_icon);
		iv_icon.setOnClickListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == rb_man.getId()) {
			sex = rb_man.getText().toString();
		} else if (checkedId == rb_woman.getId()) {
			sex = rb_woman.getText().toString();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.upload_icon:
			uploadFace();
			break;
		case R.id.btn_upload_photo:
			// Uploading needs a prepared photo path; a null or empty path shows a prompt instead.
			if (uploadPhotoPath == null || "".equals(uploadPhotoPath)) {
				Toast.makeText(getActivity(), "请您先选择上传的照片", Toast.LENGTH_SHORT).show();
				return;
			}
			_upload(uploadPhotoPath);
			break;
		case R.id.btn_submit_application:
			// Name and ID number are read from the fields at click time and not cached.
			String name = ((EditText)contentView.findViewById(R.id.et_appliction_edit_name)).getText().toString();
			String cardNo = ((EditText)contentView.findViewById(R.id.et_appliction_edit_no)).getText().toString();
			submit(name, cardNo);
			break;
		}
	}
	
	/**
	 * Checks for non-empty fields and a successful upload before any network call.
	 */
	public void submit(final String name, final String cardNo) {
		if (name == null || "".equals(name) || sex == null || "".equals(sex) || cardNo == null 
				|| "".equals(cardNo)) {
			Toast.makeText(getActivity(), "需要填写的个人信息不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!isUploadSuccess || uploadPhotoResult == null) {
			Toast.makeText(getActivity(), "您还没有上传照片到服务器", Toast.LENGTH_SHORT).show();
			return;
		}
		final int sex2;
		// Compares the label with the literal "男"; any other label, including the woman button's,
		// maps to 2, so "男" gives 1 and anything else gives 2.
		if ("男".equals(sex)) {
			sex2 = 1;
		} else {
			sex2 = 2;
		}
		AsyncHelper.getInstance().async(new Callable<SeeCertificateResultBean> () {
			@Override
			public SeeCertificateResultBean call() throws Exception {
				// uploadPhotoResult is read again when the call runs; if it is null by then, -1 is
				// sent as the photo id.
				return worklearnService.applicationCertificate(getCourseId(), name, sex2, cardNo, uploadPhotoResult == null ? -1 : uploadPhotoResult.id);
			}
		}, new AsyncHelper.UIRunnable<SeeCertificateResultBean>() {
			private ProgressDialog progressDialog = new ProgressDialog(getActivity()) {
				public void show() {
					setCancelable(false);
					setMessage("提交证书申请中...");
					super.show();
				};
			};

			@Override
			public void onPreExecute() {
				progressDialog.show();
			}
			
			@Override
			public void run(SeeCertificateResultBean t) {
				progressDialog.dismiss();
				if (t != null) {
					// On resultCode 0 the hosting activity gets RESULT_OK and closes. Otherwise
					// the server's errorMsg is shown, with a fixed text used when it is null or
					// empty.
					if (t.resultCode == 0) {
						Toast.makeText(getActivity(), "提交证书申请成功", Toast.LENGTH_LONG).show();
						getActivity().setResult(Activity.RESULT_OK);
						getActivity().finish();
					} else {
						String errorString = t.errorMsg;
						if (errorString == null || "".equals(errorString)) {
							errorString = "提交证书申请失败";
						}
						Toast.makeText(getActivity(), errorString, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(getActivity(), "提交证书申请失败", Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	/**
	 * Set by a successful upload and cleared when a newly chosen photo is shown, so that photo
	 * must be uploaded before submitting.
	 */
	private boolean isUploadSuccess = false;
	
	/**
	 * On resultCode 0, stores the result and sets isUploadSuccess. A null result or any other code
	 * leaves the previous state unchanged and toasts a failure.
	 */
	private void _upload(final String filePath) {
		AsyncHelper.getInstance().async(new Callable<UploadPhotoResult> () {
			@Override
			public UploadPhotoResult call() throws Exception {
				return worklearnService.uploadPhoto(filePath);
			}
		}, new AsyncHelper.UIRunnable<UploadPhotoResult>() {
			private ProgressDialog progressDialog = new ProgressDialog(getActivity()) {
				public void show() {
					setCancelable(false);
					setMessage("上传照片中...");
					super.show();
				};
			};

			@Override
			public void onPreExecute() {
				progressDialog.show();
			}
			
			@Override
			public void run(UploadPhotoResult t) {
				progressDialog.dismiss();
				if (t != null && t.resultCode == 0) {
					isUploadSuccess = true;
					uploadPhotoResult = t;
					Toast.makeText(getActivity(), "上传成功", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getActivity(), "上传失败", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Shows a chooser dialog built from activity_dialog2, with the choosepic content inflated into
	 * its content area. Take-picture calls uploadFace(0) and album calls uploadFace(1), and each
	 * then dismisses. The cancel view has a listener but is made invisible, so the dialog closes
	 * by touching outside it.
	 */
	private void uploadFace() {
		new Dialog(getActivity(), R.style.MyTransparent) {
			View.OnClickListener onClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.dialog_top_cance:
						dismiss();
						break;
					case R.id.tv_takePicture:
						uploadFace(0);
						dismiss();
						break;
					case R.id.tv_photoAlbum:
						uploadFace(1);
						dismiss();
						break;
					default:
						break;
					}
				}
			};

			@Override
			public void show() {
				setCanceledOnTouchOutside(true);
				setContentView(R.layout.activity_dialog2);
				getLayoutInflater().inflate(R.layout.dialog_content_choosepic, (ViewGroup) findViewById(R.id.content), true);
				
				((TextView) findViewById(R.id.dialog_title)).setText(R.string.upload_photo);
				findViewById(R.id.tv_takePicture).setOnClickListener(onClickListener);
				findViewById(R.id.tv_photoAlbum).setOnClickListener(onClickListener);
				findViewById(R.id.dialog_top_cance).setOnClickListener(onClickListener);
				findViewById(R.id.dialog_top_cance).setVisibility(View.INVISIBLE);
				findViewById(R.id.llyt_panel).setVisibility(View.GONE);
				
				super.show();
			}

		}.show();
	}

	@SuppressLint("SimpleDateFormat")
	private void uploadFace(int source) {
		final File mediaStorageDir = new File(ValtezaConfig.getInstance().getCachePath());
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		final File mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
		final File mediaFile2 = new File(mediaStorageDir.getPath() + File.separator + "IMG_WS_" + timeStamp + ".jpg");
		final File mediaFile3 = new File(mediaStorageDir.getPath() + File.separator + "IMG_WS_YS_" + timeStamp + ".jpg");
		// Runs after the camera or album has written mediaFile; it crops into mediaFile2, then the
		// size check decides which file becomes uploadPhotoPath.
		Runnable runnable = new Runnable() {
			public void run() {
				camera.crop(mediaFile.getPath(), mediaFile2.getPath(), 4, 5, 0, 0, new Runnable() {
					public void run() {
						// 256 * 1024 is 262144 bytes; a larger crop is compressed into mediaFile3,
						// and a smaller one is used as it is.
						if (mediaFile2.length() > 256 * 1024) {
							camera.compress(mediaFile2.getPath(), mediaFile3.getPath(), 50, new Runnable() {
								public void run() {
									uploadPhotoPath = mediaFile3.getPath();
									// The new path is displayed by the handler, not directly from
									// this callback.
									handler.sendEmptyMessage(loadImage);
								};
							}, null);
						} else {
							uploadPhotoPath = mediaFile2.getPath();
							handler.sendEmptyMessage(loadImage);
						}
					}
				}, null);
			};
		};
		// Source 0 takes a picture; any other value picks from the album.
		if (source == 0) {
			camera.getPhotoFromCamera(mediaFile.getPath(), runnable, null);
		} else {
			camera.choosePhotoFromAlbum(mediaFile.getPath(), runnable, null);
		}
	}

	/**
	 * Bound to the looper of the thread that creates the fragment, so handleMessage runs there.
	 */
	private Handler handler = new Handler(Looper.myLooper()) {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case loadImage:
				isUploadSuccess = false;
				uploadPhotoResult = null;
				imageLoader.displayImage("file://" + uploadPhotoPath, iv_icon, options);
				break;
			}
		}
	};
}
