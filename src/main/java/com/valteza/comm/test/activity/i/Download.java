/*
 * Download service keyed by url plus destination file path: start, stop, delete or stop all
 * downloads, list their records, and register DataSetObserver instances to be told of changes.
 */
package com.valteza.comm.test.activity.i;

import android.database.DataSetObserver;

import java.util.List;

public interface Download {
	static final String	DOWNLOAD_SERVICE	= "download_service";

	/**
	 * Fully qualified because the record type shares this interface's simple name.
	 */
	List<com.valteza.comm.test.db.bean.Download> getDownloads() ;

	void download(String url,String destFilePath) ;

	void stopDownload(String url,String destFilePath) ;

	void deleteDownload(String url,String destFilePath) ;

	void registerDownloadObserver(DataSetObserver dataSetObserver) ;

	void unregisterDownloadObserver(DataSetObserver dataSetObserver) ;

	void stopAllDownload() ;

}
