/*
 * Handles the URL reply for a group-based download. Failures are logged and reported as -2
 * whatever the original code. On success it downloads into a cache file named by the app's MD5,
 * and fetchFile's handler also uses that MD5 to verify the result.
 */
package org.synebex.advert;

import android.content.Context;
import android.util.Log;

import com.zenlavia.CloudService.Download.AppDownloadCallBack;
import com.zenlavia.CloudService.Download.AppURLCallBack;
import com.zenlavia.CloudService.Model.AppModel;

import java.io.File;
import java.io.IOException;

/**
 * 通过Group和md5，获取下载地址得回调
 *
 */
class DownloadUrlMd5CallBack implements AppURLCallBack{
	final AppDownloadManager manager;

	private final Context context;
	private final AppModel appModel;
	private final AppDownloadCallBack callBack;

	DownloadUrlMd5CallBack(AppDownloadManager manager, Context context, AppModel appModel, AppDownloadCallBack callBack) {
		this.manager = manager;
		this.context = context;
		this.appModel =  appModel;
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
				appModel.getMd5());
		// The file is created before the fetch; if creating it throws, the error is only logged
		// and fetchFile still runs.
		if (!downFile.exists()) {
			try {
				downFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		manager.fetchFile(context,url, downFile, appModel.getMd5(), callBack);

	}

}
