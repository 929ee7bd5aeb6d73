/*
 * Shows one status-bar notification per sync task, driven by
 * "com.valteza.action.TASK_STATE_CHANGE" broadcasts that carry a SyncTaskInfo in the "data" extra.
 * The receiver registered in onCreate hands each info to handle. handle reuses or creates a cached
 * Notification keyed by the task's _id, and either cancels it for an INVALID task or updates its
 * title and percent text and posts it. When a download task reaches 100, tapping the notification
 * opens the downloaded file as an Android package.
 */
package com.valteza.comm.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.IBinder;
import android.util.SparseArray;
import android.widget.RemoteViews;

import com.valteza.comm.broadcastReceiver.TaskStateReceiver;
import com.valteza.comm.sync.SyncTask;
import com.valteza.comm.sync.SyncTaskInfo;
import com.valteza.comm.sync.imp.synctask.paramBean.DownloadParamBean;
import com.valteza.comm.util.FileUtils;

import java.io.File;

public class NotificationService extends Service {

    /**
     * Set in onCreate and cleared in onDestroy; show and hide use it directly.
     */
    NotificationManager mNM;

    /**
     * Called once per matching broadcast and forwards the unpacked task info to handle.
     */
    TaskStateReceiver broadcastReceiver = new TaskStateReceiver() {
        @Override
        public void taskStateChange(Context context, Intent intent) {
            SyncTaskInfo taskInfo = intent.getParcelableExtra("data");
            NotificationService.this.handle(taskInfo);
        }
    };
    SparseArray<RemoteViews> remoteViewsSparseArray = new SparseArray<RemoteViews>();
    /**
     * Cache of the Notification object per task _id, so later updates change the same object
     * instead of building a new one.
     */
    SparseArray<Notification> notificationSparseArray = new SparseArray<Notification>();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Uses the same action string that SyncTaskService broadcasts on task state changes.
        registerReceiver(broadcastReceiver, new IntentFilter("com.valteza.action.TASK_STATE_CHANGE"));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(broadcastReceiver);
        mNM = null;
    }

    protected Notification getNotification(SyncTaskInfo taskInfo) {
        return notificationSparseArray.get(taskInfo._id);
    }

    protected void removeNotification(SyncTaskInfo taskInfo) {
        notificationSparseArray.remove(taskInfo._id);
    }

    protected void addNotification(SyncTaskInfo taskInfo, Notification notification) {
        notificationSparseArray.put(taskInfo._id, notification);
    }

    protected void handle(SyncTaskInfo taskInfo) {
        Notification notification = getNotification(taskInfo);
        // The first update for a task builds the notification with the app icon and a "preparing"
        // ticker; later updates only replace the ticker with the file name.
        if (notification == null) {
            notification = new Notification();
            notification.icon = getApplicationInfo().icon;
            notification.tickerText = "准备下载：" + FileUtils.removeParam(FileUtils.getFileName(taskInfo.name));
            addNotification(taskInfo, notification);
        } else {
            notification.tickerText = FileUtils.removeParam(FileUtils.getFileName(taskInfo.name));
        }
        PendingIntent contentIntent = null;
        // 收到无效就隐藏该通知
        if (taskInfo.state == SyncTask.State.INVALID.getValue()) {
            hideNotification(taskInfo);
        } else {
            // At 100 percent, FLAG_AUTO_CANCEL makes a tap dismiss the notification. Only tasks
            // whose className is DownloadParamBean get a tap intent: the param is parsed for
            // destPath, and the file is opened with the package-archive MIME type.
            if (taskInfo.progress >= 100) {
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                if (taskInfo.className.equals(DownloadParamBean.class.getName())) {
                    DownloadParamBean bean = new DownloadParamBean();
                    bean.parse(taskInfo.param);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(new File(bean.getDestPath())), "application/vnd.android.package-archive");
                    contentIntent = PendingIntent.getActivity(this, 0, intent,
                            PendingIntent.FLAG_CANCEL_CURRENT);
                }
            }

            // Until completion, contentIntent stays null, so tapping does nothing; the text is the
            // progress followed by "%".
            notification.setLatestEventInfo(this, FileUtils.removeParam(FileUtils.getFileName(taskInfo.name)),
                    taskInfo.progress + "%", contentIntent);
            // 有效状态下显示或更新通知
            showNotification(taskInfo);
        }
    }

    protected void showNotification(SyncTaskInfo taskInfo) {
        // Using _id as the notification id makes each update replace the task's existing entry
        // rather than add a new one.
        mNM.notify(taskInfo._id, getNotification(taskInfo));
    }

    protected void hideNotification(SyncTaskInfo taskInfo) {
        mNM.cancel(taskInfo._id);
    }

}
