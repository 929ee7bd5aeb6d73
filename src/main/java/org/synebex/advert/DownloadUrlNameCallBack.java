/*
 * Handles the URL reply for a download requested by app id alone. On success it downloads into a
 * cache file named by the app id. Failures are logged and reported as -2.
 */
package org.synebex.advert;

import android.content.Context;
import android.util.Log;

import com.zenlavia.CloudService.Download.AppDownloadCallBack;
import com.zenlavia.CloudService.Download.AppURLCallBack;

import java.io.File;
import java.io.IOException;

/**
 * 通过AppID获取下载地址后，下载应用的回调
 *
 */
class DownloadUrlNameCallBack implements AppURLCallBack {

	final AppDownloadManager manager;

	private final Context context;
	private final String appId;
	private final AppDownloadCallBack callBack;

	DownloadUrlNameCallBack(AppDownloadManager manager, Context context, String appId, AppDownloadCallBack callBack) {
		this.manager = manager;
		this.context = context;
		this.appId = appId;
		this.callBack = callBack;
	}
	
	@Override
	public void onFailure(int code, String message) {
		Log.e("download url", "onFailure:" + message);
		callBack.onFailure(-2, message);

	}

	@Override
	public void onSuccess(int code, String url) {

		final TextFileCache cache = manager.getCache(context);
		final File downFile = new File(cache.getDirectory(),
				appId);
		if (!downFile.exists()) {
			try {
				downFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// With a null MD5, the handler skips both verification and caching. The callback gets the
		// raw file path, and the file stays where it was downloaded.
		manager.fetchFile(context,url, downFile, null, callBack);

	}

}
