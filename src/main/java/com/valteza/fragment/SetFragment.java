/*
 * Settings screen that shows the current user's avatar and menu entries that open other screens or
 * check for an app update. onViewCreated registers a login observer with the user service and sets
 * createView, so updateView redraws the avatar both at first display and on each login change
 * until onDestroyView unregisters the observer. The update check runs userService.checkAppVersion
 * in a Callable through AsyncHelper. A UIRunnable then shows progress, compares the server's
 * Android entries with the installed versionCode, and offers a download dialog or a toast.
 */
package com.valteza.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.valteza.api.bean.app.AppVersionResult;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.util.BitmapUtils;
import com.valteza.service.bean.user.UserBean;
import com.valteza.service.impl.AbstractUserService;
import com.valteza.tools.OpenActivityHelper;
import com.valteza.worklearn.R;

import java.io.File;
import java.util.concurrent.Callable;

public class SetFragment extends Fragment implements View.OnClickListener{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here, before onViewCreated registers the observer and before onClick uses it, so
		// those steps rely on onCreate having run.
		userService = AbstractUserService.newInstance(getActivity());
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.set, container, false);
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		userService.registerLoginObserver(dataSetObserver);
		view.findViewById(R.id.menu_accountManage).setOnClickListener(this);
		view.findViewById(R.id.menu_enterpriseData).setOnClickListener(this);
		view.findViewById(R.id.menu_messageNotification).setOnClickListener(this);
		view.findViewById(R.id.menu_aboutApp).setOnClickListener(this);
		view.findViewById(R.id.menu_updateApp).setOnClickListener(this);
		// Set before updateView so this first call draws the avatar; updateView ignores calls made
		// before the view exists.
		createView = true;
		updateView();
	}
	/**
	 * Guards updateView, which calls getView() and would find no views before onViewCreated.
	 */
	private boolean createView = false;
	/**
	 * Registered with the user service, so a login or logout redraws the avatar.
	 */
	DataSetObserver dataSetObserver= new DataSetObserver() {
		public void onChanged() {
			super.onChanged();
			updateView();
		}
	};
	AbstractUserService userService;
	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * An empty URI or a failed load falls back to face3; a loaded bitmap goes through the custom
	 * displayer below.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.face3)
			.showImageOnFail(R.drawable.face3)
			.displayer(new BitmapDisplayer() {
				
				@Override
				public void display(Bitmap bitmap, ImageAware imageAware,
						LoadedFrom loadedFrom) {
					View view = imageAware.getWrappedView();
					// Nothing is drawn when the wrapped view is null, because its resources are
					// needed to decode the border.
					if(view != null){
						Bitmap image = bitmap;
						// Crops the bitmap to a circle, adds 4 pixels of padding on each side,
						// then combines it with the face3_border drawable.
						image = BitmapUtils.toRoundBitmap(image);
						image = BitmapUtils.addPadding(image, new int[]{4,4,4,4});
						
						Bitmap border = BitmapFactory.decodeResource(view.getResources(), R.drawable.face3_border);
						image = BitmapUtils.createBitmap(image, border);
						imageAware.setImageBitmap(image);
					}
				}
			})
			.build();
	private void updateView(){
		if(createView){
			View view = getView();
			UserBean userBean = userService.getCurrentUser();
			ImageView iv_face = (ImageView)view.findViewById(R.id.iv_face);
			// With no logged-in user the default face is set directly, skipping the image loader.
			if(userBean == null){
				iv_face.setImageResource(R.drawable.face3);
			}else{
				imageLoader.displayImage(userBean.picUrl, iv_face, options);
			}
		}
	}
	@Override
	public void onDestroyView() {
		userService.unregisterLoginObserver(dataSetObserver);
		super.onDestroyView();
	}
	@Override
	public void onClick(View v) {
		// One Intent serves every case: ContainerActivity reads the title and the fragment class
		// name from its extras, and some entries add showHomeBtn.
		Intent intent = new Intent(getActivity(), ContainerActivity.class);
		switch (v.getId()) {
		case R.id.menu_accountManage:{
			// Account management and enterprise data both need a user; without one the login
			// screen opens instead.
			if(userService.getCurrentUser() == null){
				OpenActivityHelper.login(getActivity());
			}else{
				intent.putExtra("title", getString(R.string.accountManage));
				intent.putExtra("className", AccountManageFragment.class.getName());
				startActivity(intent);
			}
			}
			break;
		case R.id.menu_enterpriseData:{
			if(userService.getCurrentUser() == null){
				OpenActivityHelper.login(getActivity());
			}else{
				intent.putExtra("title", getString(R.string.enterpriseData));
				intent.putExtra("className", EnterpriseDataFragment.class.getName());
				intent.putExtra("showHomeBtn",true);
				startActivity(intent);
			}
			}
			break;
		case R.id.menu_aboutApp:{
				intent.putExtra("title", getString(R.string.aboutApp));
				intent.putExtra("className", AboutAppFragment.class.getName());
				intent.putExtra("showHomeBtn",true);
				startActivity(intent);
			}
			break;
		case R.id.menu_updateApp:{
			AsyncHelper.getInstance().async(new Callable<AppVersionResult>() {

				@Override
				public AppVersionResult call() throws Exception {
					// The check address comes from the versionUpdateUrl string resource.
					return userService.checkAppVersion(getString(R.string.versionUpdateUrl));
				}
			}, new AsyncHelper.UIRunnable<AppVersionResult>() {
				@Override
				public void onPreExecute() {
					progressDialog.show();
				}
				// Built when the UIRunnable is constructed inside onClick, while the fragment is
				// attached; show() makes it non-cancelable and sets the message first.
				ProgressDialog progressDialog = new ProgressDialog(getActivity()) {
					@Override
					public void show() {
						setCancelable(false);
						setMessage("检查版本中...");
						super.show();
					}
				};

				@Override
				public void run(AppVersionResult appVersionResult) {
					// The fragment may have detached during the check, and every later step needs
					// the activity.
					if(getActivity() == null){
						return;
					}
					progressDialog.dismiss();
					// A null result gives the network-error toast and a nonzero resultCode gives
					// the config-error toast; resultCode 0 with a null result list shows nothing
					// after the dialog closes.
					if(appVersionResult != null){
						if(appVersionResult.resultCode == 0){
							if(appVersionResult.result != null){
								boolean hasNewVerion = false; 
								int verionCode = 0;
								String verionName = "";
								String remark = "";
								String downloadPath = "";
								// Only entries whose type lowercases to "android" count, and the
								// first one newer than the installed versionCode wins. With
								// installed code 12 and entries "11" then "15", the first is
								// skipped and the second sets hasNewVerion. An entry whose code
								// fails to parse is logged and skipped.
								for(AppVersionResult.Details details : appVersionResult.result){
									if(!"android".equals(details.type.toLowerCase())){
										continue;
									}
									try {
										verionCode = Integer.parseInt(details.verionCode);
										if(verionCode > getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode){
											hasNewVerion = true;
											verionName = details.verionName;
											remark = details.remark;
											downloadPath = details.downloadPath;
											break;
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								if(hasNewVerion){
									// Copied into finals so the anonymous dialog can read them;
									// verionCode can hold an older parsed value, but it is used
									// only when hasNewVerion is true.
									final String _verionCode = verionCode + "";
									final String _verionName = verionName;
									final String _remark = remark;
									final String _downloadPath = downloadPath;
									new Dialog(getActivity(), R.style.MyTransparent){
										@Override
										public void show() {
											setCancelable(false);
											setContentView(R.layout.activity_dialog);
											// The top close icon is hidden, so the positive
											// (cancel) button is the only way to dismiss without
											// downloading.
											findViewById(R.id.dialog_top_cance).setVisibility(View.INVISIBLE);
											((TextView) findViewById(R.id.dialog_title)).setText(R.string.foundNewVersion);
											((TextView) findViewById(R.id.dialog_content)).setText("发现新版本 "+ _verionName + "\n更新内容：" +_remark);
											Button button = (Button) findViewById(R.id.dialog_button_positive);
											button.setVisibility(View.VISIBLE);
											button.setText(R.string.cance);
											button.setOnClickListener(onClickListener);
											((Button) findViewById(R.id.dialog_button_neutral)).setVisibility(View.GONE);
											// The negative button is relabelled as the download
											// action handled in the listener below.
											button = (Button) findViewById(R.id.dialog_button_negative);
											button.setVisibility(View.VISIBLE);
											button.setText("下载");
											button.setOnClickListener(onClickListener);
											super.show();
										}
										View.OnClickListener onClickListener = new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												switch (v.getId()) {
												case R.id.dialog_button_positive:
												case R.id.dialog_top_cance:
													dismiss();
													break;
												case R.id.dialog_button_negative:
													dismiss();
													// The file name is the last segment of the package
													// name plus the version code, so a package "x.y.app"
													// at code 15 gives "app15.apk" in the configured
													// download folder.
													String packageName = getActivity().getPackageName();
													packageName = packageName.substring(packageName.lastIndexOf(".") + 1);
													userService.downloadAPP(_downloadPath, new File(new File(ValtezaConfig.getInstance().getDownloadPath()), packageName + _verionCode + ".apk").getPath());
													Toast.makeText(getActivity(), "已添加后台下载", Toast.LENGTH_LONG).show();
													break;
												default:
													break;
												}
											}
										};
									}.show();
									// Returns after showing the dialog so no version toast
									// follows.
									return;
								}else{
									Toast.makeText(getActivity(), "已是最新版本", Toast.LENGTH_LONG).show();
									return;
								}
							}
						}else{
							Toast.makeText(getActivity(), "版本升级配置文件错误", Toast.LENGTH_LONG).show();
							return;
						}
					}else{
						Toast.makeText(getActivity(), R.string.networkErr, Toast.LENGTH_LONG).show();
					}
				}
			});
			}
			break;
		default:
			break;
		}
	}
}
