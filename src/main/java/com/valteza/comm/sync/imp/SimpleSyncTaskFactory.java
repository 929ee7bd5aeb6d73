package com.valteza.comm.sync.imp;

import android.content.Context;

import com.valteza.comm.sync.SyncTask;
import com.valteza.comm.sync.SyncTaskFactory;
import com.valteza.comm.sync.SyncTaskInfo;
import com.valteza.comm.sync.imp.synctask.ParamBean;

/**
 * 根据SyncTaskInfo中存储的参数类名和参数重建同步任务
 */
public class SimpleSyncTaskFactory implements SyncTaskFactory {

	private Context context;

	public SimpleSyncTaskFactory(Context context) {
		this.context = context;
	}

	@Override
	public SyncTask<?> getTask(SyncTaskInfo info) {
		try {
			Class<?> clazz = Class.forName(info.className);
			ParamBean paramBean;
			try {
				paramBean = (ParamBean) clazz.getConstructor(Context.class).newInstance(context);
			} catch (NoSuchMethodException e) {
				paramBean = (ParamBean) clazz.newInstance();
			}
			return paramBean.parse(info.param).getSyncTask();
		} catch (Exception e) {
			throw new IllegalArgumentException("无法创建同步任务:" + info.className, e);
		}
	}
}
