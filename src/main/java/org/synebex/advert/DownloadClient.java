package org.synebex.advert;

import com.loopj.android.http.AsyncHttpClient;

/**
 * The one HTTP client of the SDK (loopj): the cloud requests and the file downloads.
 */
public class DownloadClient extends AsyncHttpClient {
	private static DownloadClient instance = null;

	public static synchronized DownloadClient getInstance() {
		if (instance == null) {
			instance = new DownloadClient();
		}
		return instance;
	}

	public void download(String url, FileAsyncHttpResponseHandler handler) {
		get(url, handler);
	}
}
