/*
 * Maps a SyncTaskInfo record to the SyncTask that performs it.
 */
package com.valteza.comm.sync;

public interface SyncTaskFactory {

    public SyncTask<?> getTask(SyncTaskInfo info);
}
