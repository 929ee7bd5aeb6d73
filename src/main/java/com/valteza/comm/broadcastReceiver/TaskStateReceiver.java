/*
 * Handles sync-task state broadcasts. Each matching intent first goes to the taskStateChange hook.
 * Then, if the task has stopped at full progress, its parameter class is DownloadParamBean and its
 * destination path ends in .apk, the file is handed to the system package installer and the task's
 * notification, keyed by its _id, is cancelled.
 */
package com.valteza.comm.broadcastReceiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.valteza.comm.sync.SyncTask;
import com.valteza.comm.sync.SyncTaskInfo;
import com.valteza.comm.sync.imp.synctask.paramBean.DownloadParamBean;

import java.io.File;

public class TaskStateReceiver extends BroadcastReceiver {

	/**
	 * Action string that onReceive filters on; intents with any other action are ignored.
	 */
	public static final String ACTION_TASK_STATE_CHANGE = "com.valteza.action.TASK_STATE_CHANGE";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ACTION_TASK_STATE_CHANGE.equals(action)) {
			taskStateChange(context, intent);
			SyncTaskInfo syncTaskInfo = intent.getParcelableExtra("data");
			// A finished download is STOP with progress of at least 100; a task that stopped below
			// 100 is left alone.
			if (syncTaskInfo.state == SyncTask.State.STOP.getValue() && syncTaskInfo.progress >= 100) {
				// 下载完成的apk自动安装
				if(syncTaskInfo.className.equals(DownloadParamBean.class.getName())){
					DownloadParamBean downloadParamBean = new DownloadParamBean();
					downloadParamBean.parse(syncTaskInfo.param);
					if(downloadParamBean.getDestPath().endsWith(".apk")){
						installAPK(context, Uri.fromFile(new File(downloadParamBean.getDestPath())));
						//更新完成将通知清除
						NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
						notificationManager.cancel(syncTaskInfo._id);
					}
				}
			}

		}
	}

	// 安装apk
	private void installAPK(Context context, Uri apkUri) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Starting an activity from a receiver's context needs this flag, because that context has
		// no task of its own.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
		context.startActivity(intent);

	}

	/**
	 * 同步任务状态改变
	 * 
	 * @param context
	 * @param intent
	 */
	public void taskStateChange(Context context, Intent intent) {

	}

}
