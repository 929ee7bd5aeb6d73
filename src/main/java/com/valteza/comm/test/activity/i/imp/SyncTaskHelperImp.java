/*
 * Sends start, stop and delete requests for sync tasks to a SyncTaskModel bound to a service, and
 * keeps a cached list of task records that refreshes itself. The constructor opens
 * SimpleSyncTaskInfoRecord and registers a ContentObserver on its URI. Each change reloads the
 * list and notifies the observers registered through the DataSetObservable. onDestroy()
 * unregisters the observer, closes the record and unbinds.
 */
package com.valteza.comm.test.activity.i.imp;

import android.content.Context;
import android.database.ContentObserver;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Handler;

import com.valteza.comm.sync.SyncTaskInfo;
import com.valteza.comm.sync.imp.SimpleSyncTaskInfoRecord;
import com.valteza.comm.test.activity.i.SyncTaskHelper;
import com.valteza.comm.test.model.SyncTaskModel;

import java.util.List;

public class SyncTaskHelperImp implements SyncTaskHelper {
	private ContentObserver contentObserver;
	private DataSetObservable dataSetObservable = new DataSetObservable();
	Context context;
	SyncTaskModel syncTaskModel;

	SimpleSyncTaskInfoRecord syncTaskInfoRecord;

	public SyncTaskHelperImp(Context context) {
		super();
		this.context = context;
		syncTaskInfoRecord = new SimpleSyncTaskInfoRecord(context);
		contentObserver = new ContentObserver(new Handler()) {
			// Runs on the thread whose Looper backed the Handler built in the constructor. The
			// null check covers a record already closed by onDestroy(), and observers are notified
			// either way.
			public void onChange(boolean selfChange) {
				if (syncTaskInfoRecord != null) {
					syncTaskInfos = syncTaskInfoRecord.getAll();
				}
				dataSetObservable.notifyChanged();
			};
		};
		context.getContentResolver().registerContentObserver(SimpleSyncTaskInfoRecord.URI,
				true, contentObserver);
	}

	/**
	 * Creates the model on first use and starts binding when it is not bound. The request is then
	 * sent straight away, without waiting for the connection.
	 */
	private void autoBound() {
		if (syncTaskModel == null) {
			syncTaskModel = new SyncTaskModel();
		}
		if (!syncTaskModel.isBound()) {
			syncTaskModel.doBindService(context);
		}
	}

	@Override
	public void startTask(SyncTaskInfo syncTaskInfo) {
		autoBound();
		syncTaskModel.startTask(syncTaskInfo);
	}

	@Override
	public void stopTask(SyncTaskInfo syncTaskInfo) {
		autoBound();
		syncTaskModel.stopTask(syncTaskInfo);
	}

	@Override
	public void deleteTask(SyncTaskInfo syncTaskInfo) {
		autoBound();
		syncTaskModel.deleteTask(syncTaskInfo);
	}

	public void doBindService() {
		if (syncTaskModel != null) {
			syncTaskModel.doBindService(context);
		}
	}

	public void doUnbindService() {
		if (syncTaskModel != null) {
			syncTaskModel.doUnbindService(context);
		}
	}

	private List<SyncTaskInfo> syncTaskInfos;

	@Override
	public List<SyncTaskInfo> getAllSyncTaskInfo() {
		// A call after onDestroy() opens a new record, but no observer is registered for it any
		// more.
		if (syncTaskInfoRecord == null) {
			syncTaskInfoRecord = new SimpleSyncTaskInfoRecord(context);
		}
		// The list is read once and afterwards only replaced by the observer, so it reflects the
		// latest change notification.
		if (syncTaskInfos == null) {
			syncTaskInfos = syncTaskInfoRecord.getAll();
		}
		return syncTaskInfos;
	}

	public void onDestroy() {
		if (contentObserver != null) {
			context.getContentResolver().unregisterContentObserver(contentObserver);
			contentObserver = null;
		}
		if (syncTaskInfoRecord != null) {
			syncTaskInfoRecord.close();
			syncTaskInfoRecord = null;
		}
		doUnbindService();
	}

	@Override
	public void registerDownloadObserver(DataSetObserver dataSetObserver) {
		// Observers added here are told of every change to the sync task records.
		dataSetObservable.registerObserver(dataSetObserver);
	}

	@Override
	public void unregisterDownloadObserver(DataSetObserver dataSetObserver) {
		dataSetObservable.unregisterObserver(dataSetObserver);
	}


}
