/*
 * Shows the current user's profile (avatar, names, sex, unit, mobile and email) and lets each of
 * these be changed. Name, mobile and email edits open a ContainerActivity that hosts another
 * fragment, and the new value comes back through onActivityResult, matched by the request codes.
 * Sex is picked in a dialog and saved through userService. A new avatar is taken with the camera
 * service or picked from the album, then cropped, compressed if large, uploaded, and the view is
 * refilled from the current user. Background calls go through AsyncHelper, whose UI callback shows
 * a non-cancelable progress dialog and then a toast with the outcome.
 */
package com.valteza.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.valteza.ValtezaConfig;
import com.valteza.activity.ContainerActivity;
import com.valteza.api.bean.Result;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.activity.i.Camera;
import com.valteza.comm.util.BitmapUtils;
import com.valteza.service.bean.user.UserBean;
import com.valteza.service.impl.AbstractUserService;
import com.valteza.worklearn.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

public class EditUserInfoFragment extends Fragment implements View.OnClickListener {
	/**
	 * Request codes for startActivityForResult. onActivityResult tells the three editors apart
	 * only by these values, so they must stay distinct.
	 */
	static final int RENAME_CODE = 111;
	static final int REEMAIL_CODE = 222;
	static final int REMOBILE_CODE = 333;
	AbstractUserService userService;
	/**
	 * Taken in onCreate from the activity's getSystemService under "camera_service", so the
	 * hosting activity must return a Camera for that name.
	 */
	Camera camera;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userService = AbstractUserService.newInstance(getActivity());
		camera = (Camera) getActivity().getSystemService("camera_service");
	}

	/**
	 * Guards updateView, which calls getView() and would get null before onViewCreated has run.
	 */
	private boolean createView = false;

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.edit_userinfo, container, false);
	}

	/**
	 * Shared library singleton that shows the avatar using the round-border options field at the
	 * end of the class.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.findViewById(R.id.menu_face).setOnClickListener(this);
		view.findViewById(R.id.menu_name).setOnClickListener(this);
		view.findViewById(R.id.menu_sex).setOnClickListener(this);
		view.findViewById(R.id.menu_area).setOnClickListener(this);
		view.findViewById(R.id.menu_number).setOnClickListener(this);
		view.findViewById(R.id.menu_mailbox).setOnClickListener(this);
		createView = true;
		updateView();
	}

	/**
	 * Copies the current user into the views. With no user, only the default face is set and the
	 * text fields keep their layout values. Sex code 1 shows the man string, 2 shows the woman
	 * string, and any other value shows the not-filled string. A null or empty unit, mobile or
	 * email also shows not-filled, while a null name shows empty text.
	 */
	private void updateView() {
		if (createView) {
			View view = getView();
			UserBean userBean = userService.getCurrentUser();
			ImageView iv_face = (ImageView) view.findViewById(R.id.iv_face);
			if (userBean == null) {
				iv_face.setImageResource(R.drawable.face);
				return;
			} else {
				// options is a field initializer, so it is already built before any lifecycle call
				// gets here. A null or failing picUrl falls back to the face drawable.
				imageLoader.displayImage(userBean.picUrl, iv_face, options);
			}
			((TextView) view.findViewById(R.id.tv_username)).setText(userBean.userName == null ? "" : userBean.userName);
			((TextView) view.findViewById(R.id.tv_name)).setText(userBean.name == null ? "" : userBean.name);
			((TextView) view.findViewById(R.id.tv_sex)).setText(userBean.sex == 1 ? R.string.man : userBean.sex == 2 ? R.string.woman : R.string.notFilled);
			((TextView) view.findViewById(R.id.tv_area)).setText(userBean.unit == null || "".equals(userBean.unit) ? getString(R.string.notFilled) : userBean.unit);
			((TextView) view.findViewById(R.id.tv_company)).setText(userBean.unit == null || "".equals(userBean.unit) ? getString(R.string.notFilled) : userBean.unit);
			((TextView) view.findViewById(R.id.tv_number)).setText(userBean.mobile == null || "".equals(userBean.mobile) ? getString(R.string.notFilled) : userBean.mobile);
			((TextView) view.findViewById(R.id.tv_mailbox)).setText(userBean.email == null || "".equals(userBean.email) ? getString(R.string.notFilled) : userBean.email);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_face:
			uploadFace();
			break;
		case R.id.menu_name:
			// Each editor is opened the same way. ContainerActivity gets a title, the fragment
			// class name and a bundle under "bundleExtra1" holding the value currently shown. The
			// reply comes to onActivityResult under the matching code.
			Intent intent = new Intent(getActivity(), ContainerActivity.class);
			intent.putExtra("title", getString(R.string.rename));
			intent.putExtra("className", RenameFragment.class.getName());
			Bundle mBundle = new Bundle();
			mBundle.putString("old_name", ((TextView) getView().findViewById(R.id.tv_name)).getText().toString());
			intent.putExtra("bundleExtra1", mBundle);
			startActivityForResult(intent, RENAME_CODE);
			break;
		case R.id.menu_sex:
			chooseSex();
			break;
		case R.id.menu_number:
			intent = new Intent(getActivity(), ContainerActivity.class);
			intent.putExtra("title", getString(R.string.renumber));
			intent.putExtra("className", ReMobileFragment.class.getName());
			mBundle = new Bundle();
			// For mobile and email, an unset value is shown as the not-filled string, and that
			// string is what is sent as the old value.
			mBundle.putString("old_mobile", ((TextView) getView().findViewById(R.id.tv_number)).getText().toString());
			intent.putExtra("bundleExtra1", mBundle);
			startActivityForResult(intent, REMOBILE_CODE);
			break;
		case R.id.menu_mailbox:
			intent = new Intent(getActivity(), ContainerActivity.class);
			intent.putExtra("title", getString(R.string.reemail));
			intent.putExtra("className", ReEmailFragment.class.getName());
			mBundle = new Bundle();
			mBundle.putString("old_email", ((TextView) getView().findViewById(R.id.tv_mailbox)).getText().toString());
			intent.putExtra("bundleExtra1", mBundle);
			startActivityForResult(intent, REEMAIL_CODE);
			break;
		}
	}

	/**
	 * Dialog for picking sex, built on the shared activity_dialog2 frame with the choose-sex
	 * content inflated into its content area. Picking man sends 1 and picking woman sends 2 to
	 * chooseSex(int), then the dialog closes.
	 */
	private void chooseSex() {
		new Dialog(getActivity(), R.style.MyTransparent) {
			View.OnClickListener onClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.dialog_top_cance:
						dismiss();
						break;
					case R.id.man:
						chooseSex(1);
						dismiss();
						break;
					case R.id.woman:
						chooseSex(2);
						dismiss();
						break;
					}
				}
			};

			public void show() {
				setCanceledOnTouchOutside(false);
				setContentView(com.valteza.worklearn.R.layout.activity_dialog2);
				getLayoutInflater().inflate(com.valteza.worklearn.R.layout.dialog_content_choosesex, (ViewGroup) findViewById(com.valteza.worklearn.R.id.content), true);
				((TextView) findViewById(com.valteza.worklearn.R.id.dialog_title)).setText(com.valteza.worklearn.R.string.sex);
				findViewById(com.valteza.worklearn.R.id.man).setOnClickListener(onClickListener);
				findViewById(com.valteza.worklearn.R.id.woman).setOnClickListener(onClickListener);
				// getView() here is the fragment's, because Dialog has no such method. The current
				// choice is found by comparing the shown label with the man and woman strings, so
				// it depends on updateView and chooseSex(int) writing exactly those strings.
				String sex = ((TextView) getView().findViewById(R.id.tv_sex)).getText().toString();
				if (getString(R.string.man).equals(sex)) {
					((CheckBox) findViewById(com.valteza.worklearn.R.id.cbox_man)).setChecked(true);
				} else if (getString(R.string.woman).equals(sex)) {
					((CheckBox) findViewById(com.valteza.worklearn.R.id.cbox_woman)).setChecked(true);
				}
				findViewById(com.valteza.worklearn.R.id.dialog_top_cance).setOnClickListener(onClickListener);
				// The cancel control is wired but hidden, and outside touches are ignored, so the
				// dialog closes after a choice or through the Back key.
				findViewById(com.valteza.worklearn.R.id.dialog_top_cance).setVisibility(View.INVISIBLE);
				findViewById(com.valteza.worklearn.R.id.llyt_panel).setVisibility(View.GONE);
				super.show();
			}
		}.show();
	}

	/**
	 * Sends the sex code through AsyncHelper. The callable passes only sex to updateUserData, with
	 * the other four arguments null. The progress dialog cannot be cancelled, so the user waits
	 * for the reply.
	 */
	private void chooseSex(final int sex) {
		AsyncHelper.getInstance().async(new Callable<Result>() {
			@Override
			public Result call() throws Exception {
				return userService.updateUserData(null, null, null, null, sex);
			}
		}, new AsyncHelper.UIRunnable<Result>() {
			ProgressDialog progressDialog = new ProgressDialog(getActivity()) {
				@Override
				public void show() {
					setCancelable(false);
					setMessage("更新中...");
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
				// A resultCode of 0 counts as success. A null result or any other code shows the
				// failure toast and leaves the label unchanged.
				if (result != null && result.resultCode == 0) {
					Toast.makeText(getActivity(), "更新成功", Toast.LENGTH_LONG).show();
					((TextView) getView().findViewById(R.id.tv_sex)).setText(sex == 1 ? R.string.man : sex == 2 ? R.string.woman : R.string.notFilled);
				} else {
					Toast.makeText(getActivity(), "更新失败", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Uses the same dialog frame as chooseSex, but here outside touches close it. Take-picture
	 * passes 0 and photo-album passes 1 to uploadFace(int).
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
					}
				}
			};

			public void show() {
				setCanceledOnTouchOutside(true);
				setContentView(com.valteza.worklearn.R.layout.activity_dialog2);
				getLayoutInflater().inflate(com.valteza.worklearn.R.layout.dialog_content_choosepic, (ViewGroup) findViewById(com.valteza.worklearn.R.id.content), true);
				((TextView) findViewById(com.valteza.worklearn.R.id.dialog_title)).setText(com.valteza.worklearn.R.string.modifyFace);
				findViewById(com.valteza.worklearn.R.id.tv_takePicture).setOnClickListener(onClickListener);
				findViewById(com.valteza.worklearn.R.id.tv_photoAlbum).setOnClickListener(onClickListener);
				findViewById(com.valteza.worklearn.R.id.dialog_top_cance).setOnClickListener(onClickListener);
				findViewById(com.valteza.worklearn.R.id.dialog_top_cance).setVisibility(View.INVISIBLE);
				findViewById(com.valteza.worklearn.R.id.llyt_panel).setVisibility(View.GONE);
				super.show();
			}
		}.show();
	}

	// source: 0 takes a picture with the camera, anything else picks one from the album
	private void uploadFace(int source) {
		File mediaStorageDir = new File(ValtezaConfig.getInstance().getCachePath());
		// One timestamp names all three files, so the files from one upload share a suffix: IMG_,
		// IMG_WS_ and IMG_WS_YS_, each followed by the same date and time. Two uploads started in
		// the same second map to the same paths.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		final File mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
		final File mediaFile2 = new File(mediaStorageDir.getPath() + File.separator + "IMG_WS_" + timeStamp + ".jpg");
		final File mediaFile3 = new File(mediaStorageDir.getPath() + File.separator + "IMG_WS_YS_" + timeStamp + ".jpg");

		// Continuation handed to the camera call below. It runs camera.crop from mediaFile to
		// mediaFile2 with the listed arguments, and crop's own callback picks the file to upload.
		Runnable runnable = new Runnable() {
			public void run() {
				camera.crop(mediaFile.getPath(), mediaFile2.getPath(), 1, 1, 0, 0, new Runnable() {
					public void run() {
						// The threshold is 1024 * 256 = 262144 bytes. A 300000-byte crop goes
						// through camera.compress with argument 50 into mediaFile3, and that file
						// is uploaded; a 200000-byte crop is uploaded as it is. length() is 0 for
						// a missing file, so that case takes the direct path.
						if (mediaFile2.length() > (1024 * 256)) {
							camera.compress(mediaFile2.getPath(), mediaFile3.getPath(), 50, new Runnable() {
								public void run() {
									_upload(mediaFile3.getPath());
								}
							}, null);
						} else {
							String filePath = mediaFile2.getPath();
							_upload(filePath);
						}
					}
				}, null);
			}

			// Uploads one file path through userService.uploadFace behind a non-cancelable
			// progress dialog. On resultCode 0, updateView reloads the avatar from
			// userService.getCurrentUser().
			private void _upload(final String filePath) {
				AsyncHelper.getInstance().async(new Callable<Result>() {
					@Override
					public Result call() throws Exception {
						return userService.uploadFace(filePath);
					}
				}, new AsyncHelper.UIRunnable<Result>() {
					ProgressDialog progressDialog = new ProgressDialog(getActivity()) {
						@Override
						public void show() {
							setCancelable(false);
							setMessage("上传头像中...");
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
						if (result != null && result.resultCode == 0) {
							Toast.makeText(getActivity(), "上传成功", Toast.LENGTH_LONG).show();
							updateView();
						} else {
							Toast.makeText(getActivity(), "上传失败", Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		};

		// Both calls target mediaFile and get the same continuation, so camera and album picks
		// share the crop-and-upload chain.
		if (source == 0) {
			camera.getPhotoFromCamera(mediaFile.getPath(), runnable, null);
		} else {
			camera.choosePhotoFromAlbum(mediaFile.getPath(), runnable, null);
		}
	}

	/**
	 * Applies an editor's returned value to its label only on RESULT_OK, reading the "name",
	 * "email" or "mobile" extra. A cancelled editor leaves the label as it was, and the user
	 * object is not touched here.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case RENAME_CODE:
			if (resultCode == Activity.RESULT_OK) {
				((TextView) getView().findViewById(R.id.tv_name)).setText(data.getStringExtra("name"));
			}
			break;
		case REEMAIL_CODE:
			if (resultCode == Activity.RESULT_OK) {
				((TextView) getView().findViewById(R.id.tv_mailbox)).setText(data.getStringExtra("email"));
			}
			break;
		case REMOBILE_CODE:
			if (resultCode == Activity.RESULT_OK) {
				((TextView) getView().findViewById(R.id.tv_number)).setText(data.getStringExtra("mobile"));
			}
			break;
		}
	}

	/**
	 * Avatar display options. A missing URI or a failed load shows the face drawable. A loaded
	 * bitmap is made round, padded by 2 on each of its four sides, and passed with the face_border
	 * bitmap to BitmapUtils.createBitmap, whose result is set on the view.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.face).showImageOnFail(R.drawable.face).displayer(new BitmapDisplayer() {
		public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
			View view = imageAware.getWrappedView();
			if (view != null) {
				// Skipped when the wrapped view is gone, since its resources are needed to decode
				// face_border.
				imageAware.setImageBitmap(BitmapUtils.createBitmap(BitmapUtils.addPadding(BitmapUtils.toRoundBitmap(bitmap), new int[]{2, 2, 2, 2}), BitmapFactory.decodeResource(view.getResources(), R.drawable.face_border)));
			}
		}
	}).build();

}
