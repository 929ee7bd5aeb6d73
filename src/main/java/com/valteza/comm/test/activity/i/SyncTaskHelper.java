/*
 * Controls sync tasks described by SyncTaskInfo: start, stop, delete or list them all, and
 * register DataSetObserver instances for change notification.
 */
package com.valteza.comm.test.activity.i;

import android.database.DataSetObserver;

import com.valteza.comm.sync.SyncTaskInfo;

import java.util.List;

public interface SyncTaskHelper {
	static final String	SYNCTASK_SERVICE	= "synctask_service";
	
	void startTask(SyncTaskInfo task);
	void stopTask(SyncTaskInfo task);
	void deleteTask(SyncTaskInfo task);
	List<SyncTaskInfo> getAllSyncTaskInfo();
	void registerDownloadObserver(DataSetObserver dataSetObserver) ;

	void unregisterDownloadObserver(DataSetObserver dataSetObserver) ;
}
