/*
 * Implements app download on top of a cache directory chosen on first use. Each AppModel download
 * first looks in the cache for a file named by the app's MD5, then asks the AppURL service, found
 * through the BundleContext, for a download URL. The URL callbacks call back into getCache and
 * fetchFile, and fetchFile hands the URL to DownloadClient with an AppFileDownloadHandler that
 * verifies and caches the result. The cache and the URL service holder are created once and then
 * shared by every later call on this instance.
 */
package org.synebex.advert;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.zenlavia.CloudService.Bean.AppGroupBean;
import com.zenlavia.CloudService.Download.AppDownload;
import com.zenlavia.CloudService.Download.AppDownloadCallBack;
import com.zenlavia.CloudService.Download.AppURL;
import com.zenlavia.CloudService.Model.AppModel;

import java.io.File;
import java.io.IOException;

import org.zenlavia.Bundle.BundleControl;
import org.osgi.framework.BundleContext;

/**
 * App下载控制类
 *
 */
public class AppDownloadManager implements AppDownload {

	private ServiceHolder<BundleControl> bundleService = null;
	/**
	 * Created by the first download call that needs a URL, and reused by all three download
	 * methods.
	 */
	private ServiceHolder<AppURL> urlService = null;
	/**
	 * Built once by getCache, so the directory it wraps is fixed for the life of this manager.
	 */
	private TextFileCache cache = null;
	
	private BundleContext mcontext=null;
	
	public AppDownloadManager(BundleContext _mcontext)
	{
		mcontext = _mcontext;
	}

	/**
	 * cache dir
	 * @param context
	 * @return
	 */
	TextFileCache getCache(Context context) {
		// Tries directories in order: external storage when mounted, then a BundleCache folder
		// under the filesystem root, then one under the app's cache directory. Each candidate is
		// made with mkdirs and tested with exists before the next is tried.
		if (cache == null) {
			File dir =null;
			boolean flag = isSdCardMounted();
			if(flag){
				dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/zenlavia/BundleCache/");
				if(!dir.exists()){
					dir.mkdirs();
				}
			}
			// dir is still null only when external storage is not mounted, so the root and app
			// cache locations are tried in turn.
			if (dir == null){
				dir = new File("/", "zenlavia/BundleCache/");
				if (!dir.exists()) {
					dir.mkdirs();
				}
				if (!dir.exists()) {
					dir = new File(context.getCacheDir(),
							"/zenlavia/BundleCache/");
					if (!dir.exists()) {
						dir.mkdirs();
					}
				}
			}else{
				// The external path could not be created, so this falls back the same way as the
				// unmounted case.
				if (!dir.exists()) {
					dir = new File("/", "zenlavia/BundleCache/");
					if (!dir.exists()) {
						dir.mkdirs();
					}
					if (!dir.exists()) {
						dir = new File(context.getCacheDir(),"/zenlavia/BundleCache/");
						if (!dir.exists()) {
							dir.mkdirs();
						}
					}
				}
			}
			// The last candidate is wrapped whether or not it exists, and no check follows.
			cache = new TextFileCache(dir.getAbsoluteFile());
		}
		return cache;
	}

	/**
	 * 下载
	 * @param context
	 * @param url
	 * @param saveFile
	 * @param md5
	 * @param callBack
	 */
	void fetchFile(final Context context, String url,
			final File saveFile,final String md5, final AppDownloadCallBack callBack) {
		// 文件下载
		DownloadClient.getInstance().download(url,new AppFileDownloadHandler(this,saveFile, context, callBack, md5));
	}

	/**
	 * 通过AppModel下载
	 * @param appModel app 模型
	 * @param context 执行控制Service的Activity或Context
	 * @param callBack 返回的接口
	 */
	@Override
	public void download(final AppModel appModel, final Context context,final AppDownloadCallBack callBack)
			throws IOException {

		// A cached file keyed by the MD5 is reused only if its recomputed MD5 equals the expected
		// one.
		final TextFileCache cache = getCache(context);

		try {
			File cachedFile = cache.get(appModel.getMd5());
			if ((cachedFile != null) && cachedFile.exists()) {
				String cachedFileMD5 = FileUtils
						.getFileMD5String(cachedFile);
				if (cachedFileMD5.equals(appModel.getMd5())) {
					Log.d("AppDownload","\u4ece\u7f13\u5b58\u4e2d\u627e\u5230\u6587\u4ef6");
					// Status 0 marks a cache hit, while the download handler reports 1. If the
					// callback returns false, the method falls through and downloads anyway.
					if(callBack.onDownLoadSuccess(0,cachedFile.getAbsolutePath()))
					{
						return;
					}
				}
			}
		} catch (IOException e) {
		    // A failed MD5 read is only logged, and the method goes on to fetch the file over the
		    // network.
		    e.printStackTrace();
		}

		// Created here, so the AppURL service is looked up only when a network fetch is needed.
		if (urlService == null) {
			urlService = new ServiceHolder<AppURL>(mcontext,
					AppURL.class.getName());
		}
		
	
		try {
			// The reply is asynchronous: DownloadUrlCallBack continues with fetchFile. Any
			// exception thrown by the lookup or the request is reported as -2.
			urlService.getService().getdownloadUrl(appModel.getAppid(),
					new DownloadUrlCallBack(this,context, appModel,callBack));
		} catch (Exception e) {
			e.printStackTrace();
			callBack.onFailure(-2, e.getMessage());
		}
	}
	
	/**
	 * 通过AppModel下载并校验md5文件
	 * @param appModel app 模型
	 * @param context 执行控制Service的Activity或Context
	 * @param callBack 返回的接口
	 */
	@Override
	public void download(AppModel appModel, AppGroupBean groupBean,
			final Context context, final AppDownloadCallBack callBack)
			throws IOException {
		
		// Same cache check as the AppModel overload; only the URL request differs.
		final TextFileCache cache = getCache(context);
		try {
			File cachedFile = cache.get(appModel.getMd5());
			if ((cachedFile != null) && cachedFile.exists()) {
				String cachedFileMD5 = FileUtils
						.getFileMD5String(cachedFile);
				if (cachedFileMD5.equals(appModel.getMd5())) {
					Log.d("AppDownload","\u4ece\u7f13\u5b58\u4e2d\u627e\u5230\u6587\u4ef6");
					if(callBack.onDownLoadSuccess(0, cachedFile.getAbsolutePath()))
					{
						return;
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if (urlService == null) {
			urlService = new ServiceHolder<AppURL>(mcontext,
					AppURL.class.getName());
		}
		try {
			// The group bean selects the URL, but the file is still named by appModel's MD5 and
			// checked against it.
			urlService.getService().getdownloadUrl(groupBean, new DownloadUrlMd5CallBack(this,context, appModel,callBack));
		} catch (Exception e) {
			e.printStackTrace();
			callBack.onFailure(-2, e.getMessage());
		}
		
	}
	
	/**
	 * 通过AppId下载
	 * @param appid app ID
	 * @param context
	 * @param callBack
	 */
	@Override
	public void download(String appid, final Context context,
			final AppDownloadCallBack callBack) throws IOException {
		// There is no cache check here because there is no MD5 to use as a key. The file is stored
		// under the app id without verification.
		if (urlService == null) {
			urlService = new ServiceHolder<AppURL>(mcontext,
					AppURL.class.getName());
		}
		
		try{
			urlService.getService().getdownloadUrlNolyAppid(appid, new DownloadUrlNameCallBack(this,context, appid, callBack));
		}catch (Exception e) {
			e.printStackTrace();
			callBack.onFailure(-2, e.getMessage());
		}
		
	}
	
	
	/**
	 * Compares the external storage state with MEDIA_MOUNTED, so a read-only mount counts as not
	 * mounted.
	 */
	public boolean isSdCardMounted(){
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
}
