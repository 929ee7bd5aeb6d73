package com.valteza.comm.sync;

import java.util.List;

/**
 * Persistence for SyncTaskInfo; each call returns an int count or status from the store.
 */
public interface SyncTaskInfoRecord {

    /**
     * 记录更新任务信息
     *
     * @param info 任务信息
     * @return 成功
     */
    public int update(SyncTaskInfo info);

    /**
     * 记录更新任务信息
     *
     * @param info 任务信息
     * @return 成功
     */
    public int save(SyncTaskInfo info);

    /**
     * 记录任务信息
     *
     * @param info 任务信息
     * @return 成功
     */
    public int create(SyncTaskInfo info);

    /**
     * 删除任务
     *
     * @param info 任务信息
     * @return 成功
     */
    public int delete(SyncTaskInfo info);

    /**
     * 获取所有任务信息
     *
     * @return
     */
    public List<SyncTaskInfo> getAll();
}
