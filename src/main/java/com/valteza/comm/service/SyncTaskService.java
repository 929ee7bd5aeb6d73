/*
 * Lets bound clients start, stop and delete sync tasks through Messenger messages whose obj is a
 * SyncTaskInfo. onCreate builds a SimpleSyncManager subclass that, on each state change, writes
 * the new state and progress into the task info. When a SaveFilter lets that change through, the
 * subclass broadcasts the info under "com.valteza.action.TASK_STATE_CHANGE", which
 * NotificationService listens for. onDestroy shuts the manager down and clears it, and handler
 * commands are ignored while it is null.
 */
package com.valteza.comm.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.valteza.comm.sync.SyncTask;
import com.valteza.comm.sync.SyncTaskInfo;
import com.valteza.comm.sync.imp.SimpleSyncManager;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SyncTaskService extends Service {
    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Maintained only by the register and unregister messages below.
     */
    ArrayList<Messenger> mClients = new ArrayList<Messenger>();

    final Messenger mMessenger = new Messenger(new IncomingHandler());
    public static final int MSG_REGISTER_CLIENT = 1;
    public static final int MSG_UNREGISTER_CLIENT = 2;
    public static final int MSG_START_TASK = 3;
    public static final int MSG_STOP_TASK = 4;
    public static final int MSG_STOP_ALL = 5;
    public static final int MSG_DELETE_TASK = 6;
    SimpleSyncManager simpleSyncManager;

    @Override
    public IBinder onBind(Intent intent) {
        logger.debug("onBind()绑定服务");
        return mMessenger.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        logger.debug("onUnbind()解绑服务");
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        logger.debug("onRebind()绑定服务");
        super.onRebind(intent);
    }

    @Override
    public void onCreate() {
        logger.debug("onCreate()创建服务");
        super.onCreate();
        // The manager is rebuilt if it was never built or has been shut down, so a recreated
        // service instance gets a working one.
        if (null == simpleSyncManager || simpleSyncManager.isShutdown())
            simpleSyncManager = new SimpleSyncManager(SyncTaskService.this, 3) {
                // One filter per manager instance decides which state changes are broadcast.
                private SimpleSyncManager.SaveFilter saveFilter = new SimpleSyncManager.SaveFilter();

                @Override
                public void stateChange(SyncTask<?> syncTask, SyncTask.State state, int progress) {
                    // State and progress are written into the info before filtering, then the info
                    // is broadcast as the "data" extra if the filter allows it.
                    SyncTaskInfo taskInfo = getSyncTaskInfo(syncTask);
                    taskInfo.state = state.getValue();
                    taskInfo.progress = progress;
                    if (saveFilter.isSend(taskInfo)) {
                        Intent i = new Intent();
                        i.setAction("com.valteza.action.TASK_STATE_CHANGE");
                        i.putExtra("data", getSyncTaskInfo(syncTask));
                        // Passing the package name as receiverPermission limits delivery to
                        // receivers that hold a permission with that name.
                        SyncTaskService.this.sendBroadcast(i,
                                SyncTaskService.this.getApplicationInfo().packageName);
                    }
                    // The base manager handling runs for every state change, whether or not a
                    // broadcast was sent.
                    super.stateChange(syncTask, state, progress);
                }

            };
    }

    @Override
    public void onDestroy() {
        logger.debug("onDestroy()销毁服务");
        // Nulling the manager after shutdown makes later handler messages skip it and lets
        // onCreate build a fresh one.
        simpleSyncManager.shutdown();
        simpleSyncManager = null;
        super.onDestroy();
    }

    class IncomingHandler extends Handler {
        /**
         * Indexed by msg.what for logging only; index 0 is blank because no command uses code 0.
         */
        String[] names = new String[]{"", "MSG_REGISTER_CLIENT", "MSG_UNREGISTER_CLIENT",
                "MSG_START_TASK", "MSG_STOP_TASK", "MSG_STOP_ALL", "MSG_DELETE_TASK"};

        @Override
        public void handleMessage(Message msg) {
            logger.debug("handleMessage msg.what=" + msg.what + ";"
                    + (msg.what >= 0 && msg.what < names.length ? names[msg.what] : ""));
            switch (msg.what) {
                case MSG_REGISTER_CLIENT:
                    mClients.add(msg.replyTo);
                    break;
                case MSG_UNREGISTER_CLIENT:
                    mClients.remove(msg.replyTo);
                    break;
                case MSG_START_TASK:// 开始同步任务
                case MSG_STOP_TASK:// 停止同步任务
                // The three task commands share one validation step, and the inner switch then
                // dispatches on the same msg.what.
                case MSG_DELETE_TASK: {// 删除同步任务
                    if (msg.obj != null) {
                        // Messages without a SyncTaskInfo, or arriving while the manager is null,
                        // are dropped without a reply.
                        if (msg.obj instanceof SyncTaskInfo
                                && simpleSyncManager != null) {
                            SyncTaskInfo syncTaskInfo = (SyncTaskInfo) msg.obj;
                            switch (msg.what) {
                                case MSG_START_TASK:
                                    simpleSyncManager.startTask(syncTaskInfo);
                                    break;
                                case MSG_STOP_TASK:
                                    simpleSyncManager.stopTask(syncTaskInfo);
                                    break;
                                case MSG_DELETE_TASK:
                                    simpleSyncManager.deleteTask(syncTaskInfo);
                                    break;

                            }
                        }
                    }
                    break;
                }
                default:
                    super.handleMessage(msg);
            }
        }
    }

}
