/*
 * Forwards download commands to a DownloadModel bound to a service, and exposes the stored
 * download list with change notifications. Each command goes through check(), which creates the
 * model on first use and then either runs the command at once or hands it to the model's bind
 * call. getDownloads() loads the list from DownloadDB and registers a ContentObserver that reloads
 * it and tells every registered DataSetObserver. onDestroy() closes the database, removes that
 * observer and unbinds.
 */
package com.valteza.comm.test.activity.i.imp;

import android.content.Context;
import android.database.ContentObserver;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Message;

import com.valteza.comm.test.activity.i.Download;
import com.valteza.comm.test.db.help.DownloadDB;
import com.valteza.comm.test.model.DownloadModel;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DownloadImp implements Download {
	DownloadModel downloadModel;
	Context context;
	private DownloadDB downloadDB;
	private ContentObserver contentObserver;
	private Set<DataSetObserver> dataSetObservers;

	private List<com.valteza.comm.test.db.bean.Download> downloads;

	public DownloadImp(Context context) {
		super();
		this.context = context;
	}

	/**
	 * The model is created lazily with an empty handleMessage, so messages it receives are ignored
	 * here. While it is not bound, the action is passed to doBindService(context, runnable)
	 * instead of being run directly.
	 */
	private void check(Runnable runnable) {
		if (downloadModel == null) {
			downloadModel = new DownloadModel(context) {
				@Override
				public void handleMessage(Message msg) {
				}
			};
		}
		if (!downloadModel.isBound()) {
			downloadModel.doBindService(context, runnable);
		} else {
			runnable.run();
		}
	}

	@Override
	public void download(final String url, final String destPath) {
		check(new Runnable() {

			@Override
			public void run() {
				downloadModel.download(url, destPath);

			}
		});

	}

	@Override
	public void stopDownload(final String url, final String destPath) {
		check(new Runnable() {

			@Override
			public void run() {
				downloadModel.stopDownload(url, destPath);

			}
		});

	}

	@Override
	public void deleteDownload(final String url, final String destPath) {
		check(new Runnable() {

			@Override
			public void run() {
				downloadModel.deleteDownload(url, destPath);
			}
		});

	}

	@Override
	public void stopAllDownload() {
		check(new Runnable() {

			@Override
			public void run() {
				downloadModel.stopAllDownload();
			}
		});

	}

	/**
	 * Does nothing before the first command, because the model only exists once check() has run.
	 */
	public void doBindService() {
		if (downloadModel != null) {
			downloadModel.doBindService(context);
		}
	}

	public void doUnbindService() {
		if (downloadModel != null) {
			downloadModel.doUnbindService(context);
		}
	}

	@Override
	public final List<com.valteza.comm.test.db.bean.Download> getDownloads() {
		if (downloadDB == null) {
			downloadDB = new DownloadDB(context);
		}
		if (downloads == null) {
			// Only a call made while downloads is still null registers the observer. The Handler
			// is tied to the calling thread's Looper, so onChange runs on that thread.
			contentObserver = new ContentObserver(new Handler()) {
				@Override
				public void onChange(boolean selfChange) {
					// The field is replaced by a new list, so callers holding an earlier result
					// keep the old contents.
					downloads = downloadDB.getAll();
					if (dataSetObservers != null) {
						for (DataSetObserver dataSetObserver : dataSetObservers) {
							dataSetObserver.onChanged();
						}
					}
				};
			};
			// Passing true also reports changes to URIs below DownloadDB.URI.
			context.getContentResolver().registerContentObserver(DownloadDB.URI, true, contentObserver);
			downloads = downloadDB.getAll();
		}
		return downloads;
	}

	/**
	 * downloads is not cleared here, so a later getDownloads() returns the last loaded list and
	 * registers no new observer.
	 */
	public void onDestroy() {
		if (downloadDB != null) {
			downloadDB.close();
			downloadDB = null;
		}
		if (contentObserver != null) {
			context.getContentResolver().unregisterContentObserver(contentObserver);
			contentObserver = null;
		}
		doUnbindService();
	}

	@Override
	public void registerDownloadObserver(DataSetObserver dataSetObserver) {
		if (dataSetObservers == null) {
			// A HashSet keeps each observer once, so registering the same one twice still notifies
			// it once per change.
			dataSetObservers = new HashSet<DataSetObserver>();
		}
		dataSetObservers.add(dataSetObserver);
	}

	@Override
	public void unregisterDownloadObserver(DataSetObserver dataSetObserver) {
		if (dataSetObservers != null) {
			dataSetObservers.remove(dataSetObserver);
		}
	}
}
