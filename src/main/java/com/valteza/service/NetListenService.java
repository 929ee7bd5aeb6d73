/*
 * Watches connectivity in the background so that queued work is sent once the device gets a
 * network again. On creation it builds the user and exam services and registers a receiver for
 * connectivity broadcasts. The receiver tracks whether a network was present. When it sees a
 * change from none to some, it commits stored user operations first and then auto-submits exam
 * answers.
 */
package com.valteza.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valteza.comm.test.activity.BaseService;
import com.valteza.service.impl.AbstractExamService;
import com.valteza.service.impl.AbstractUserService;

public class NetListenService extends BaseService {

	UserService userService;
	ExamService examService;
	NetworkReceiver networkReceiver;
	
	@Override
	public void onCreate() {
		super.onCreate();

		userService = AbstractUserService.newInstance(this);
		examService = AbstractExamService.newInstance_2(this);
		networkReceiver = new NetworkReceiver();
		registerReceiver(networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
	}
	
	@Override
	public void onDestroy() {
		unregisterReceiver(networkReceiver);	
		super.onDestroy();
	}
	
	class NetworkReceiver extends BroadcastReceiver {
		
		/**
		 * Starts false, so the first broadcast that finds an active network counts as a change and
		 * runs the task.
		 */
		boolean existActiveNetwork = false;
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Acts only when the state changes: repeated broadcasts with the same state do
			// nothing, and losing the network just flips the flag without running anything.
			if (existActiveNetwork != existActiveNetwork(context)) {
				existActiveNetwork = !existActiveNetwork;
				if (existActiveNetwork) {					
					runTask();
				}
			}
		}
		
		private boolean existActiveNetwork(Context context){
			ConnectivityManager cm = (ConnectivityManager)context.
				getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getActiveNetworkInfo();   
			// A null active network info is treated as no network; the connection state beyond
			// that is not checked.
			return ni != null;
		}
	}
	
	private void runTask() {
		userService.commitUserOperate();			
		examService.autoSubmitExam();		
	}
}
