/*
 * Main screen behind a sliding left menu: it shows the current user's avatar and an unread-message
 * dot, sends push-notification launches on to detail screens, and asks before exiting. One shared
 * DataSetObserver is registered with the user and push-message services in onCreate and
 * unregistered in onDestroy, so login, profile or message changes redraw the header through
 * initView. Launch extras ("type", plus ids) are read by pushMessageOperate both at creation and
 * in onNewIntent. At startup it also fetches the latest app version in the background and, if a
 * newer Android build exists, offers a dialog that starts an APK download.
 */
package com.valteza.activity;

import android.app.Dialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.special.ResideMenu.ResideMenu;
import com.valteza.ValtezaConfig;
import com.valteza.api.bean.app.AppVersionResult;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.activity.BaseFragmentActivity;
import com.valteza.comm.util.BitmapUtils;
import com.valteza.fragment.BookDetailFragment;
import com.valteza.fragment.CoursewareDetailFragment;
import com.valteza.fragment.MessageFragment;
import com.valteza.service.bean.user.UserBean;
import com.valteza.service.impl.AbstractExamService;
import com.valteza.service.impl.AbstractPushMessageService;
import com.valteza.service.impl.AbstractUserService;
import com.valteza.worklearn.R;

import java.io.File;
import java.util.concurrent.Callable;

public class MainActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	AbstractUserService userService;
	AbstractExamService examService;
	private SlidingMenu menu;
	private AbstractPushMessageService pushMessageService;
	private ResideMenu resideMenu;

	/**
	 * Shared by three registrations (login, user info, unread messages); every change reruns
	 * initView so the avatar and red dot show the current state.
	 */
	DataSetObserver dataSetObserver = new DataSetObserver() {
		public void onChanged() {
			super.onChanged();
			initView();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userService = AbstractUserService.newInstance(this);
		userService.registerLoginObserver(dataSetObserver);
		userService.registerUserInfoObserver(dataSetObserver);
		examService = AbstractExamService.newInstance(this);
		pushMessageService = AbstractPushMessageService.newInstance(this);
		pushMessageService.registerMessageObserver(dataSetObserver);
		// The layout is set before initView runs at the end of onCreate, because initView looks up
		// views by id.
		setContentView(R.layout.activity_main);
		
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.statusBar);

		// leftView must be assigned before the canvas transformer below runs, since the
		// transformer fades this view.
		leftView = findViewById(R.id.llyt_icon);
		leftView.setOnClickListener(this);
		pushMessageOperate();
		menu = new SlidingMenu(this);
		menu.setFadeEnabled(false);
		menu.setTouchModeAbove(1);
		menu.setBehindOffsetRes(R.dimen.MenuOffset);

		menu.attachToActivity(this, 1);
		menu.setMenu(R.layout.left_residemenu);

		menu.setBehindCanvasTransformer(new SlidingMenu.CanvasTransformer() {

			@Override
			public void transformCanvas(Canvas canvas, float percentOpen) {
				// The icon fades as the menu opens: percentOpen 0 gives alpha 1, 0.5 gives 0.5,
				// and 1 gives 0. Math.abs keeps the alpha from going negative if percentOpen
				// passes 1.
				ViewHelper.setAlpha(leftView, Math.abs(1.0f - percentOpen));

			}
		});
		menu.setOnCloseListener(new SlidingMenu.OnCloseListener() {

			@Override
			public void onClose() {

			}
		});
		menu.setOnOpenListener(new SlidingMenu.OnOpenListener() {

			@Override
			public void onOpen() {
			}
		});

		// Draws the header once now; later redraws come from the observer.
		initView();
		// 检测版本更新
		checkAppVersion();
		// Runs after the version check is queued, so that check does not wait on these two service
		// calls.
		userService.commitUserOperate();
		examService.autoSubmitExam();
	}

	/**
	 * 推送消息操作 当前页面打开详细界面
	 */
	public void pushMessageOperate() {
		// A missing "type" defaults to -1, so no screen opens. Type 1 opens courseware details, 2
		// the message list and 3 book details. For type 3 the book id goes into the bundle under
		// the key "coursewareId"; for example, bookId 42 is stored as "coursewareId" = 42.
		int type = getIntent().getIntExtra("type", -1);
		if (type > 0) {
			Intent intent = new Intent(this, ContainerActivity.class);
			switch (type) {
			case 1:
				int coursewareId = getIntent().getIntExtra("coursewareId", -1);
				intent.putExtra("className",
						CoursewareDetailFragment.class.getName());
				intent.putExtra("showHomeBtn", true);
				intent.putExtra("title", getString(R.string.courseware_detail));
				Bundle mBundle = new Bundle();
				mBundle.putInt("coursewareId", coursewareId);
				intent.putExtra("bundleExtra1", mBundle);
				break;
			case 2:
				intent.putExtra("title", getString(R.string.messageNotification));
				intent.putExtra("className",
						MessageFragment.class.getName());
				break;
			case 3:
				int bookId = getIntent().getIntExtra("bookId", -1);
				intent.putExtra("className",
						BookDetailFragment.class.getName());
				intent.putExtra("showHomeBtn", true);
				intent.putExtra("title", getString(R.string.book_detail));
				Bundle mBundle2 = new Bundle();
				mBundle2.putInt("coursewareId", bookId);
				intent.putExtra("bundleExtra1", mBundle2);
				break;
			default:
				break;
			}
			startActivity(intent);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that pushMessageOperate reads the extras of the new push,
		// not the original launch intent.
		setIntent(intent);
		pushMessageOperate();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	private View leftView;

	/**
	 * Only the header icon is handled; tapping it opens or closes the sliding menu with animation.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llyt_icon:
			toggle();
			break;

		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {
		// Back does not leave the screen directly; it opens DialogActivity with these strings, and
		// request code 1001 is checked in onActivityResult.
		DialogActivity.dialogStringBean dialog = new DialogActivity.dialogStringBean();
		dialog.title = getString(R.string.app_exit_dialog_title);
		dialog.content = getString(R.string.app_exit_dialog_content);
		dialog.positive = getString(R.string.cance);
		dialog.negative = getString(R.string.exit);

		Intent intent = new Intent(this, DialogActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("dialogStringBean", dialog);
		intent.putExtras(mBundle);
		startActivityForResult(intent, 1001);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Acts only when DialogActivity returns 2001. A returnButton of 2 records operate "2" and
		// then finishes; any other value leaves the screen open.
		if (1001 == requestCode && 2001 == resultCode) {
			int returnButton = data.getIntExtra("returnButton", -1);
			switch (returnButton) {
			case 2:
				userService.saveUserOperate(String.valueOf(2));
				finish();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Exposes the menu so other code can control it; toggle and closeMenu animate by default.
	 */
	public SlidingMenu getSlidingMenu() {
		return menu;
	}

	public void toggle() {
		toggle(true);
	}

	public void toggle(boolean animate) {
		menu.toggle(animate);
	}

	public void closeMenu() {
		closeMenu(true);
	}

	public void closeMenu(boolean animate) {
		menu.showContent(animate);
	}

	@Override
	protected void onDestroy() {
		// All three registrations are removed before the activity is destroyed, so the services
		// stop calling initView on a dead screen.
		userService.unregisterLoginObserver(dataSetObserver);
		userService.unregisterUserInfoObserver(dataSetObserver);
		pushMessageService.unregisterMessageObserver(dataSetObserver);
		super.onDestroy();
	}

	/**
	 * An empty URI or a failed load shows the default face drawable. A loaded bitmap is cropped
	 * round, padded by 2 px on each side, then combined with the face_border drawable. If the
	 * wrapped view is gone, nothing is set.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.face)
			.showImageOnFail(R.drawable.face)
			.displayer(new BitmapDisplayer() {

				@Override
				public void display(Bitmap bitmap, ImageAware imageAware,
						LoadedFrom loadedFrom) {
					View view = imageAware.getWrappedView();
					if (view != null) {
						imageAware.setImageBitmap(BitmapUtils.createBitmap(
								BitmapUtils.addPadding(
										BitmapUtils.toRoundBitmap(bitmap),
										new int[] { 2, 2, 2, 2 }),
								BitmapFactory.decodeResource(
										view.getResources(),
										R.drawable.face_border)));
					}
				}
			}).build();

	ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * With no current user the default face is shown; otherwise the user's picUrl is loaded
	 * through the rounded-avatar options. The red dot is visible only when the unread count is
	 * above 0.
	 */
	private void initView() {
		ImageView imageView = (ImageView) findViewById(R.id.llyt_icon)
				.findViewById(R.id.iv_face);
		UserBean userBean = userService.getCurrentUser();
		if (null == userBean) {
			imageView.setImageResource(R.drawable.face);
		} else {
			imageLoader.displayImage(userBean.picUrl, imageView, options);
		}
		findViewById(R.id.iv_face_red_point)
				.setVisibility(
						pushMessageService.countsOfUnreadMessage() > 0 ? View.VISIBLE
								: View.GONE);
	}

	/**
	 * 检测APP版本升级
	 */
	private void checkAppVersion() {
		// The Callable fetches the version list from the versionUpdateUrl resource, and the
		// UIRunnable reads the result and decides whether to prompt.
		AsyncHelper.getInstance().async(new Callable<AppVersionResult>() {

			@Override
			public AppVersionResult call() throws Exception {
				return userService
						.checkAppVersion(getString(R.string.versionUpdateUrl));
			}
		}, new AsyncHelper.UIRunnable<AppVersionResult>() {

			@Override
			public void onPreExecute() {
			}

			@Override
			public void run(final AppVersionResult t) {
				// A null result, a non-zero resultCode or a missing list ends the check without
				// any message.
				if (t == null || t.resultCode != 0 || t.result == null) {
					return;
				}
				boolean hasNewVerion = false;
				String Android = "android";
				int verionCode = 0;
				String verionName = "";
				String remark = "";
				String downloadPath = "";
				// Takes the first Android entry whose numeric code is greater than the installed
				// versionCode. For example, with 5 installed and entries "4", "7" and "9", the
				// entry "7" is chosen. An entry whose code cannot be parsed is logged and skipped.
				for (AppVersionResult.Details details : t.result) {
					if (!Android.equals(details.type.toLowerCase())) {
						continue;
					}
					try {
						verionCode = Integer.parseInt(details.verionCode);
						if (verionCode > getPackageManager().getPackageInfo(
								getPackageName(), 0).versionCode) {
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

				if (hasNewVerion) {
					// Final copies so the anonymous dialog and its click listener can read them.
					final String _verionCode = String.valueOf(verionCode);
					final String _verionName = verionName;
					final String _remark = remark;
					final String _downloadPath = downloadPath;

					// The dialog cannot be cancelled by back or an outside tap: the top cancel
					// control and the neutral button are hidden, leaving the positive button,
					// which only dismisses, and the negative button, which downloads.
					new Dialog(MainActivity.this, R.style.MyTransparent) {
						@Override
						public void show() {
							setCancelable(false);
							setContentView(R.layout.activity_dialog);
							findViewById(R.id.dialog_top_cance).setVisibility(
									View.INVISIBLE);
							((TextView) findViewById(R.id.dialog_title))
									.setText(R.string.foundNewVersion);
							((TextView) findViewById(R.id.dialog_content))
									.setText("发现新版本 " + _verionName + "\n"
											+ "更新内容：" + _remark);
							Button button = (Button) findViewById(R.id.dialog_button_positive);
							button.setVisibility(View.VISIBLE);
							button.setText(R.string.cance);
							button.setOnClickListener(onClickListener);
							findViewById(R.id.dialog_button_neutral)
									.setVisibility(View.GONE);
							button = (Button) findViewById(R.id.dialog_button_negative);
							button.setVisibility(View.VISIBLE);
							button.setText("下载");
							button.setOnClickListener(onClickListener);
							super.show();
						}

						android.view.View.OnClickListener onClickListener = new android.view.View.OnClickListener() {

							@Override
							public void onClick(View v) {
								switch (v.getId()) {
								case R.id.dialog_top_cance:
								case R.id.dialog_button_positive:
									dismiss();
									break;
								case R.id.dialog_button_neutral:
									break;
								case R.id.dialog_button_negative:
									dismiss();
									// The APK name is the last segment of the package name plus
									// the version code; for example, package a.b.app with code 7
									// gives app7.apk in the configured download directory.
									String packageName = getPackageName();
									String name = packageName
											.substring(packageName
													.lastIndexOf(".") + 1);
									userService
											.downloadAPP(
													_downloadPath,
													new File(
															new File(
																	ValtezaConfig
																			.getInstance()
																			.getDownloadPath()),
															name + _verionCode
																	+ ".apk")
															.getPath());
									Toast.makeText(MainActivity.this, "已添加后台下载", Toast.LENGTH_LONG).show();
									break;
								default:
									break;
								}
							}
						};
					}.show();
				}
			}
		});
	}
}
