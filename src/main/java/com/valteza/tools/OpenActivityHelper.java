package com.valteza.tools;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valteza.ValtezaConfig;
import com.valteza.activity.ContainerActivity;
import com.valteza.activity.DecryptActivity;
import com.valteza.activity.ReadBookActivity;
import com.valteza.activity.VideoPlayActivity;
import com.valteza.fragment.LoginFragment;
import com.valteza.service.impl.AbstractUserService;
import com.valteza.worklearn.R;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 打开Activity辅助类
 * <p>
 * 约定：<br>
 * 常用的 打开Activity功能在该类写入；非常用的，比如需要返回值的，直接在调用处写。
 * </p>
 * 
 */
public class OpenActivityHelper {



	/**
	 * <p>
	 * 打开登陆界面
	 * </p>
	 * 
	 * @param context
	 *            启动Activity所用环境
	 */
	public static void login(Context context) {
		Intent intent = new Intent(context, ContainerActivity.class);
		// ContainerActivity reads the title and fragment class name extras to host LoginFragment.
		intent.putExtra("title", context.getString(R.string.login));
		intent.putExtra("className", LoginFragment.class.getName());
		context.startActivity(intent);
	}

	/**
	 * <p>
	 * 打开手机拨号界面
	 * </p>
	 * 
	 * @param phoneNo
	 *            待拨号的电话号码
	 * @param intent
	 *            待启动的Activity信息
	 * @param context
	 *            启动Activity所用环境
	 */
	public static void callServicePhone(String phoneNo, Intent intent, Context context) {
		// A null or blank number only shows a toast; the intent is not started.
		if (phoneNo == null || "".equals(phoneNo.trim())) {// 携带手机号判空
			Toast.makeText(context, context.getString(R.string.haveNotPhoneNo), Toast.LENGTH_SHORT).show();
		} else {// 2.有手机号打开
			// NEW_TASK lets a non-Activity context start the intent. setFlags replaces any flags
			// already on the intent.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/**
	 * <p>
	 * 浮点型保留1位小数
	 * </p>
	 * 
	 * @param d
	 *            待格式化的浮点数
	 * @return 保留一位小数的字符
	 */
	public static String doubleFormat(double d) {
		// Rounds to one decimal with HALF_EVEN, DecimalFormat's default. For example, 2.25 becomes
		// "2.2" and 3 becomes "3.0".
		DecimalFormat decimalFormat = new DecimalFormat("0.0");
		return decimalFormat.format(d);
	}

	/**
	 * <p>
	 * 打开EPUB的Activity：累加阅读书本量 和 经度转码、打开阅读界面 两种功能
	 * </p>
	 * 
	 * @param context
	 *            启动Activity所用环境
	 * @param name
	 *            待阅读的EPUB名称
	 * @param path
	 *            待阅读的EPUB路径
	 */
	public static void readBook(Context context, String name, String path) {
		// 阅读统计
		AbstractUserService.newInstance(context).saveUserOperate("BOOKS_READ", name);

		// The decrypted copy goes to cache/temp<name>.epub, so books with the same name share one
		// temp file.
		String destPath = ValtezaConfig.getInstance_2().getCachePath() + File.separator + "temp" + name + ".epub";

		Intent intent = new Intent(context, DecryptActivity.class);
		// DecryptActivity receives the source path, the target path, and the class to open
		// afterward.
		intent.putExtra("className", ReadBookActivity.class.getName());
		intent.putExtra("path", path);
		intent.putExtra("destPath", destPath);

		context.startActivity(intent);
	}

	/**
	 * <p>
	 * 打开视频的Activity：累加视频/音频学习量 和 经度转码、打开视频/音频 两种功能
	 * </p>
	 * 
	 * @param context
	 *            启动Activity所用环境
	 * @param name
	 *            待浏览的资源名称
	 * @param path
	 *            待浏览的资源路径
	 * @param id
	 *            待浏览的资源id
	 */
	public static void playVideo(Context context, String name, String path, int id) {

		// 视频 学习
		AbstractUserService.newInstance(context).saveUserOperate("COURSEWARE_WATCH", String.valueOf(id));

		// 准备经度转换文件地址
		String destPath = ValtezaConfig.getInstance_2().getCachePath() + File.separator + "temp" + name + ".mp4";

		// 经度转码、打开视频/音频
		Intent intent = new Intent(context, DecryptActivity.class);
		intent.putExtra("className", VideoPlayActivity.class.getName());
		intent.putExtra("path", path);
		intent.putExtra("destPath", destPath);
		// The title and course id travel in a nested Bundle under the key "Bundle", apart from the
		// path extras.
		Bundle bundle = new Bundle();// 添加标题栏
		bundle.putString("title", name);
		bundle.putInt("courseId", id);

		intent.putExtra("Bundle", bundle);
		context.startActivity(intent);

	}

	private static final String APP_VERSION = "appVersion";

	/**
	 * <p>
	 * 获取空视图
	 * </p>
	 * 
	 * @param context
	 *            调用空视图的上下文，一般为Activity或者Fragment或View的父组件
	 * @param content
	 *            待显示的层显内容
	 * @param iv_null_icon
	 *            待显示的层显图标
	 * @return 封装成View对象的空视图
	 */
	public static View getContentIsNullView(Context context, String content, int iv_null_icon) {
		View view = LayoutInflater.from(context).inflate(R.layout.layout_null, null);
		TextView textView = (TextView) view.findViewById(R.id.tv_null_content);
		textView.setText(content);// 设置空显示语
		// Only positive resource ids are applied; 0 or less keeps the layout's default icon.
		if (iv_null_icon > 0) {// 设置空显示图标显示图标
			ImageView imageView = (ImageView) view.findViewById(R.id.iv_null_icon);
			imageView.setImageResource(iv_null_icon);
		}
		return view;// 返回空视图
	}

	/**
	 * 查看证书信息
	 * 
	 * @param context
	 *            启动Activity所用环境
	 * @param name
	 *            证书名称
	 * @param certificatePath
	 *            证书路径
	 */
	public static void seeCertificate(Context context, String name, String certificatePath) {
		// Only the empty-path check is done here; a valid path leads to no further action.
		if (certificatePath == null || "".equals(certificatePath)) {
			Toast.makeText(context, "证书路径错误", Toast.LENGTH_SHORT).show();
			return;
		}
	}

	/**
	 * 保存版本号
	 * 
	 * @param context
	 *            启动Activity所用环境
	 * @param appVersion
	 *            当前VersionCode
	 */
	public static void saveAppVersion(Context context, int appVersion) {
		// Stored in a private preferences file named after this class; getAppVersion must read the
		// same file and key.
		SharedPreferences sharedPreferences = context.getSharedPreferences(OpenActivityHelper.class.getName(), Context.MODE_PRIVATE);
		// commit() writes synchronously and blocks the caller until the write finishes.
		sharedPreferences.edit().putInt(APP_VERSION, appVersion).commit();

	}

	/**
	 * 获取之前版本号
	 * 
	 * @param context
	 *            启动Activity所用环境
	 * @return 之前保存的VersionCode，未保存时为-1
	 */
	public static int getAppVersion(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(OpenActivityHelper.class.getName(), Context.MODE_PRIVATE);
		// Returns -1 when no version has ever been saved, e.g. on first run.
		return sharedPreferences.getInt(APP_VERSION, -1);

	}

	public static int getCurrentVersion(Context context) {
		int currentVersion = 0;
		try {
			// Returns 0 if the package can't be found.
			currentVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return currentVersion;
	}
}
