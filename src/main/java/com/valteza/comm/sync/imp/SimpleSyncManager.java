/*
 * Keeps an in-memory map from task info to runnable sync task, runs the tasks on a fixed thread
 * pool and mirrors their state into the task record store. Callers start, stop and delete tasks
 * through the SyncManager methods. The tasks call back through the StateListener methods, which
 * find the matching info by the task's identity, update it and persist it. A task leaves the map
 * on error or completion, SaveFilter throttles progress writes while a task is in START state,
 * shutdown stops cached tasks before closing the pool, and onDestroy closes the record store.
 */
package com.valteza.comm.sync.imp;

import android.content.Context;

import com.valteza.comm.sync.SyncManager;
import com.valteza.comm.sync.SyncTask;
import com.valteza.comm.sync.SyncTask.State;
import com.valteza.comm.sync.SyncTask.StateListener;
import com.valteza.comm.sync.SyncTaskInfo;
import com.valteza.comm.sync.imp.synctask.ParamBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <pre>
 * 同步内容管理器.
 * 功能：提供通用的同步任务增/删/改/查,开始任务/停止任务等操作。
 * 建议使用方式：
 *  1.使用者需要继承该类，提供具体的业务功能,例如，在完成任务之后发送广播或其他操作,
 *  2.或者使用时，调用其方法进行相应的操作.
 * </pre>
 */
public class SimpleSyncManager implements SyncManager, StateListener {

    /**
     * 日志打印
     */
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * 同步任务集合
     */
    private Map<SyncTaskInfo, SyncTask<?>> syncTasks = new ConcurrentHashMap<SyncTaskInfo, SyncTask<?>>();

    /**
     * 同步任务具体信息存储
     */
    private SimpleSyncTaskInfoRecord simpleSyncTaskInfoRecord;

    /**
     * 同步任务工厂,用于初始化同步任务来执行
     */
    private SimpleSyncTaskFactory simpleSyncTaskFactory;

    /**
     * 线程池，用于执行任务
     */
    private ExecutorService executorService;

    /**
     * 过滤存储进度信息,减少空间使用
     */
    private SaveFilter saveFilter = new SaveFilter();

    /**
     * 构造函数，初始化所需的组件
     *
     * @param context
     * @param maxThreads 最大的线程数
     */
    public SimpleSyncManager(Context context, int maxThreads) {
        simpleSyncTaskInfoRecord = new SimpleSyncTaskInfoRecord(context);
        simpleSyncTaskFactory = new SimpleSyncTaskFactory(context);
        // 将已有的任务信息设置为停止
        for (SyncTaskInfo syncTaskInfo : simpleSyncTaskInfoRecord.getAll()) {
            // The task map starts empty, so no stored task is running in this manager; each stored
            // record is set to STOP and written back so none keeps showing START from an earlier
            // run.
            syncTaskInfo.state = State.STOP.getValue();
            simpleSyncTaskInfoRecord.update(syncTaskInfo);
        }
        // The pool never grows past maxThreads; Executors rejects a value of zero or less with
        // IllegalArgumentException.
        executorService = Executors.newFixedThreadPool(maxThreads);
    }

    /**
     * <pre>
     * 添加任务到缓存中.
     * 注意：若任务在数据库中有存储，则获取该任务作为缓存任务。
     * </pre>
     *
     * @param syncTaskInfo 同步任务信息
     * @return
     */
    protected SyncTaskInfo addSyncTask(SyncTaskInfo syncTaskInfo) {
        // 在缓存中判断是否已经新增该同步任务了
        if (!syncTasks.containsKey(syncTaskInfo)) {
            // 暂时只处理通过SyncTaskFactory支持的同步任务
            SyncTask<?> syncTask = simpleSyncTaskFactory.getTask(syncTaskInfo);
            // 重新添加监听器
            syncTask.setStateListener(this);
            // 默认情况为不使用数据库中的记录
            SyncTaskInfo ret = null;

            // 尝试判断是否已存储到数据库
            if (syncTaskInfo._id > 0) {
                // Only a positive _id is looked up, and the stored row is reused as the map key
                // only if it equals the incoming info.
                ret = simpleSyncTaskInfoRecord.query(syncTaskInfo._id);
                // 判断是否与数据库的一致,若不一致,则不使用数据库该条数据
                if (ret == null || !ret.equals(syncTaskInfo)) {
                    ret = null;
                    // Resetting _id changes the caller's own object, so from here on it is treated
                    // as never stored.
                    syncTaskInfo._id = 0;
                }
            }

            // 未在数据库中存储过了，则作为新的对象进行存储
            if (ret == null) {
                // The map key is this clone, not the caller's instance.
                ret = (SyncTaskInfo) syncTaskInfo.clone();
            }

            // 添加到缓存中
            syncTasks.put(ret, syncTask);
        }

        // 未在缓存中找到的，则使用其自带的
        SyncTaskInfo ret = syncTaskInfo;
        // 从缓存中取出之前保存的，仅是为了实现统一对象引用
        for (SyncTaskInfo sti : syncTasks.keySet()) {
            // Keys are compared with equals so that the returned instance is the one held as the
            // key, the same object the listener callbacks later update; if no key matches, the
            // argument itself is returned.
            if (sti.equals(syncTaskInfo)) {
                // 使用缓存中的SyncTaskInfo
                ret = sti;
                break;
            }
        }
        return ret;
    }

    /**
     * 从缓存中移除任务
     *
     * @param syncTaskInfo
     */
    protected void removeSyncTask(SyncTaskInfo syncTaskInfo) {
        if (syncTasks.containsKey(syncTaskInfo)) {
            syncTasks.remove(syncTaskInfo);
        }
    }

    /**
     * 获取syncTask对应的TaskInfo
     *
     * @param syncTask
     * @return
     */
    protected SyncTaskInfo getSyncTaskInfo(SyncTask<?> syncTask) {
        // Lookup is by value identity (==), not equals, and takes a linear scan of the map; null
        // is returned when no key maps to this task.
        if (syncTasks.containsValue(syncTask)) {
            for (SyncTaskInfo syncTaskInfo : syncTasks.keySet()) {
                if (syncTasks.get(syncTaskInfo) == syncTask) {
                    return syncTaskInfo;
                }
            }
        }

        return null;
    }

    /**
     * 获取syncTaskInfo 对应的同步任务
     *
     * @param syncTaskInfo
     * @return
     */
    protected SyncTask<?> getSyncTask(SyncTaskInfo syncTaskInfo) {
        if (syncTasks.containsKey(syncTaskInfo)) {
            return syncTasks.get(syncTaskInfo);
        }
        return null;
    }


    /**
     * 启动任务
     *
     * @param syncTaskInfo 任务信息
     */
    @Override
    public void startTask(SyncTaskInfo syncTaskInfo) {
        // 重新构造一下TaskInfo
        syncTaskInfo = addSyncTask(syncTaskInfo);
        // The cached instance is marked START and saved, which creates a record if none matches
        // its id and otherwise updates the existing row.
        syncTaskInfo.state = State.START.getValue();
        simpleSyncTaskInfoRecord.save(syncTaskInfo);
        // 另起线程对该任务进行操作
        final SyncTask<?> syncTask = getSyncTask(syncTaskInfo);
        if (syncTask != null) {
            // The task runs on a pool thread; when every thread is busy it waits in the pool's
            // queue.
            executorService.submit(syncTask);
        }
    }

    /**
     * 停止任务
     *
     * @param syncTaskInfo 任务信息
     */
    @Override
    public void stopTask(SyncTaskInfo syncTaskInfo) {
        SyncTask<?> syncTask = getSyncTask(syncTaskInfo);
        if (syncTask == null) {
            // With no cached task there is nothing to stop, so only the stored record is set to
            // STOP.
            syncTaskInfo.state = State.STOP.getValue();
            simpleSyncTaskInfoRecord.update(syncTaskInfo);
        } else {
            // The manager writes nothing itself here; any stored state change comes through the
            // listener callbacks.
            syncTask.stop();
        }
    }

    /**
     * 删除任务信息
     *
     * @param syncTaskInfo 任务信息
     */
    @Override
    public void deleteTask(SyncTaskInfo syncTaskInfo) {
        SyncTask<?> syncTask = getSyncTask(syncTaskInfo);
        if (syncTask == null) {
            // A task missing from the cache is built by the factory so that its delete cleanup can
            // still run.
            syncTask = simpleSyncTaskFactory.getTask(syncTaskInfo);
        }
        // 进行清理工作
        syncTask.delete();
        // The query object carries only _id, and ORMLite matches on non-default fields, so rows
        // are deleted by that _id alone.
        SyncTaskInfo query = new SyncTaskInfo();
        query._id = syncTaskInfo._id;
        simpleSyncTaskInfoRecord.delete(query);
    }

    /**
     * 获取所有任务信息
     */
    @Override
    public List<SyncTaskInfo> getAllSyncTaskInfo() {
        // A copy of the keys is returned, so callers such as shutdown can iterate while callbacks
        // remove entries.
        return new ArrayList<SyncTaskInfo>(syncTasks.keySet());
    }

    /**
     * 参数值变更事件
     *
     * @param syncTask
     * @param param
     */
    @Override
    public void paramChange(SyncTask<?> syncTask, ParamBean param) {
        SyncTaskInfo syncTaskInfo = getSyncTaskInfo(syncTask);
        // The info is found by the task's identity and takes the new parameters before the record
        // update.
        syncTaskInfo.setParamBean(param);
        // 保存参数信息,更新参数信息
        simpleSyncTaskInfoRecord.update(syncTaskInfo);
    }

    /**
     * 状态变更事件
     *
     * @param syncTask
     * @param state
     * @param progress 当前进度
     */
    @Override
    public void stateChange(SyncTask<?> syncTask, State state, int progress) {
        SyncTaskInfo syncTaskInfo = getSyncTaskInfo(syncTask);
        // State and progress are set on the cached info on every call, but the record is written
        // only when SaveFilter allows it.
        syncTaskInfo.state = state.getValue();
        syncTaskInfo.progress = progress;
        if (saveFilter.isSend(syncTaskInfo)) {
            switch (state) {
                default:
            }
            // 保存信息
            this.simpleSyncTaskInfoRecord.update(syncTaskInfo);
        }
    }

    /**
     * 处理异常事件
     *
     * @param syncTask
     * @param cause    异常对象
     */
    @Override
    public void handleException(SyncTask<?> syncTask, Throwable cause) {
        SyncTaskInfo syncTaskInfo = getSyncTaskInfo(syncTask);
        logger.debug("执行任务：" + syncTaskInfo.toString() + "抛异常", cause);
        // The info is marked ERROR and saved before it leaves the map, since after removal
        // getSyncTaskInfo can no longer find it for this task.
        syncTaskInfo.state = State.ERROR.getValue();
        simpleSyncTaskInfoRecord.update(syncTaskInfo);
        // 从缓存中移除
        this.removeSyncTask(syncTaskInfo);
    }

    /**
     * 任务完成
     *
     * @param syncTask
     */
    @Override
    public void complete(SyncTask<?> syncTask) {
        SyncTaskInfo syncTaskInfo = getSyncTaskInfo(syncTask);
        logger.debug("执行任务：" + syncTaskInfo.toString() + "完成");
        // No state is set here; whatever state and progress the last stateChange left on the info
        // is what gets written.
        this.simpleSyncTaskInfoRecord.update(syncTaskInfo);
        // 从缓存中移除
        this.removeSyncTask(syncTaskInfo);
    }

    /**
     * 关闭线程管理器
     */
    public void shutdown() {
        // 停止所有线程
        for (SyncTaskInfo syncTaskInfo : getAllSyncTaskInfo()) {
            // Each task known to the cache is stopped before the pool stops taking new work.
            stopTask(syncTaskInfo);
        }
        // Tasks already submitted still run; only new submissions are refused.
        executorService.shutdown();
    }

    public boolean isShutdown() {
        return executorService.isShutdown();
    }

    /**
     * 在生命周期中，销毁该对象
     */
    public void onDestroy() {
        // 关闭数据库连接
        simpleSyncTaskInfoRecord.close();
    }

    /**
     * 同步任务的进度过滤器,用于过滤进度的存储.
     */
    public class SaveFilter {
        /**
         * 在增量到一定的范围后才进行存储.
         */
        private int interval = 1;
        /**
         * 记录上次保存的进度
         */
        private Map<String, Integer> lastSendTime = new HashMap<String, Integer>();

        /**
         * 判断是否需要进行进度保存到数据库存储.
         * 注意：若为开始进度,在判断该进度为其第一次发生时,则会被记录保存的。
         *
         * @param syncTaskInfo
         * @return
         */
        public synchronized boolean isSend(SyncTaskInfo syncTaskInfo) {
            // Returns true when the record should be written. With interval 1 and a last saved
            // progress of 10 in START: progress 11 gives 11-10=1, not above the interval, so it is
            // skipped; progress 12 gives 2, so it is saved and 12 is remembered.
            boolean ret = true;
            String key = syncTaskInfo.id;

            // The first call for a task id always saves and stores 0 as the base, not the current
            // progress.
            if (!lastSendTime.containsKey(key)) {
                // 未存在,则进行保存
                lastSendTime.put(key, 0);
            } else {
                int l = lastSendTime.get(key);
                // 判断当前进度与上一次保存的进度是否超过间隔值
                if (syncTaskInfo.progress - l > interval ||
                        // 或者判断不为开始状态
                        syncTaskInfo.state != State.START.getValue()) {
                    // Any state other than START always saves, whatever the progress.
                    lastSendTime.put(key, syncTaskInfo.progress);
                } else {
                    // 不需要进行存储了
                    ret = false;
                }
            }

            // 不为开始后，将这些过程进度记录移除
            if (syncTaskInfo.state != State.START.getValue()) {
                // Leaving START drops the entry, so the next START run begins again with a save.
                lastSendTime.remove(key);
            }

            return ret;
        }
    }
}
