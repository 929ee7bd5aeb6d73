package com.valteza;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.valteza.api.impl.AbstractApi;
import com.valteza.comm.test.BaseCommInit;
import com.valteza.service.NetListenService;
import com.valteza.service.impl.AbstractUserService;
import com.valteza.worklearn.R;

import java.io.File;

public class MyApplication extends Application {

	private static Context context;

	public static Context getContext() {
		return context;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		// BaseCommInit装的是普通Config，之后再装ValtezaConfig替换它
		new BaseCommInit().init(this);
		ValtezaConfig config = new AppConfig(this);
		AbstractApi.setHost(config.getHost());
		AbstractUserService._UserService.SystemParameterCodes = new String[]{"learnDuration"};
		JPushInterface.init(this);
		startService(new Intent(this, NetListenService.class));
	}

	/**
	 * 文件都放在应用自己的存储目录下，服务器地址取自字符串资源host
	 */
	static class AppConfig extends ValtezaConfig {
		private final Context context;
		private final String home;

		AppConfig(Context context) {
			this.context = context;
			File dir = context.getExternalFilesDir(null);
			home = (dir != null ? dir : context.getFilesDir()).getPath() + File.separator;
		}

		private String dir(String name) {
			File file = new File(home + name);
			file.mkdirs();
			return file.getPath() + File.separator;
		}

		@Override
		public String getDatabaseDir() {
			return null;
		}

		@Override
		public String getString(int id) {
			return context.getString(id);
		}

		@Override
		public String getHost() {
			return context.getString(R.string.host);
		}

		@Override
		public String getHomePath() {
			return home;
		}

		@Override
		public String getBookDownloadPath() {
			return home + "book" + File.separator + "{userId}" + File.separator;
		}

		@Override
		public String getCoursewareDownloadPath() {
			return home + "courseware" + File.separator + "{userId}" + File.separator;
		}

		@Override
		public String getResourceDownloadPath() {
			return home + "resource" + File.separator + "{userId}" + File.separator;
		}

		@Override
		public String getDownloadPath() {
			return dir("download");
		}

		@Override
		public String getCachePath() {
			return dir("cache");
		}
	}
}
