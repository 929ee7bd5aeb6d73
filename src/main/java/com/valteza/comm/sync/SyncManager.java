/*
 * Starts, stops and deletes sync tasks described by SyncTaskInfo, and lists all known tasks.
 */
package com.valteza.comm.sync;

import java.util.List;

public interface SyncManager{

    public void startTask(SyncTaskInfo info);

    public void stopTask(SyncTaskInfo info);

    public void deleteTask(SyncTaskInfo info);

    public List<SyncTaskInfo> getAllSyncTaskInfo();

}
