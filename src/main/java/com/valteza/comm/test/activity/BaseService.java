/*
 * Service base that lazily creates one SyncTaskHelperImp for "synctask_service" lookups and
 * unbinds and destroys it when the service is destroyed; other names go to the platform.
 */
package com.valteza.comm.test.activity;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.valteza.comm.test.activity.i.imp.SyncTaskHelperImp;

public class BaseService extends Service {
	SyncTaskHelperImp syncTaskHelper;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so clients cannot bind to it.
		return null;
	}
	
	@Override
	public void onDestroy() {
		if(syncTaskHelper!=null){
			syncTaskHelper.doUnbindService();
			syncTaskHelper.onDestroy();
		}
		syncTaskHelper = null;
		super.onDestroy();
	}
	
	@Override
	public Object getSystemService(String name) {
		if("synctask_service".equals(name)){
			if(syncTaskHelper==null)
				syncTaskHelper = new SyncTaskHelperImp(this);
			return syncTaskHelper;
		}
		return super.getSystemService(name);
	}
	
}
