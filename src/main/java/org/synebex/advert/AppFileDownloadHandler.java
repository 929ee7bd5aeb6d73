/*
 * Receives the HTTP body into a file and finishes a download for AppDownloadManager. It checks the
 * file's MD5 against the expected value and reports success or failure to the caller's callback.
 * When the callback accepts the file, it hands the file to the manager's cache. Progress events
 * are turned into a percentage and a speed string before being forwarded.
 */
package org.synebex.advert;

import android.content.Context;
import android.text.format.Formatter;

import com.zenlavia.CloudService.Download.AppDownloadCallBack;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.http.Header;

class AppFileDownloadHandler extends FileAsyncHttpResponseHandler{

	final AppDownloadManager manager;

	
	private final Context context;
	/**
	 * Holds the expected MD5 despite its name. Null means no check and no caching, which is the
	 * app-id download path.
	 */
	private final String fileName;
	private final AppDownloadCallBack callback;
	AppFileDownloadHandler(AppDownloadManager manager, File file,
			Context context, AppDownloadCallBack callback, String fileName) {
		super(file);
		this.manager = manager;
		this.context = context;
		this.callback=callback;
		this.fileName = fileName;
	}
	
	

	@Override
	public void onFileSuccess(int statusCode, Header[] headers, File file) {
		// A mismatching file is deleted before the failure is reported, so a bad download does not
		// stay at its cache path.
		if (fileName != null && !matchesMd5(file)) {
			file.delete();
			callback.onFailure(statusCode, "downloadfile md5 mismatch.");
			return;
		}
		// Caching happens only when the callback returns true.
		if(callback.onDownLoadSuccess(1,file.getAbsolutePath())){
		
			if (fileName != null) {
				TextFileCache cache = manager.getCache(context);
				try {
					cache.writeFile(fileName, file);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The received file is deleted once writeFile has run, even if writeFile threw.
				file.delete();
			}
		}
	}

	private boolean matchesMd5(File file) {
		try {
			String fileMD5 = FileUtils.getFileMD5String(file);
			// The comparison ignores case, so an upper-case expected hash matches a lower-case
			// computed one. Any read error counts as a mismatch.
			return fileMD5 != null && fileMD5.equalsIgnoreCase(fileName);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public void onFileFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
		throwable.printStackTrace();
		// The partial file is removed before the failure is reported.
		file.delete();
		callback.onFailure(statusCode, "downloadfile An unexpected network error occurred.");
	}
	int lastProgress = 0;
	String speed = "0B/s";
	int progress = 0;
	@Override
	public void onProgress(int bytesWritten, int totalSize) {
		// For example, 250 of 1000 bytes gives progress 25. With lastProgress 20, span is
		// (25-20)*1000 = 5000, which is formatted and suffixed with /s.
		progress = 100 * bytesWritten / totalSize;
		long span = (progress - lastProgress) * totalSize;
		speed = Formatter.formatFileSize(context,span <=0?0:span)+"/s";
		lastProgress = progress;
		callback.onProgress(bytesWritten, totalSize,speed);
	}

}
