package com.valteza.comm.test.model;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.valteza.comm.service.SyncTaskService;
import com.valteza.comm.sync.SyncTaskInfo;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Same Messenger binding as DownloadModel, for SyncTaskService. Task actions made before the
 * connection are queued and replayed. Codes: 3 start, 4 stop, 6 delete, with the SyncTaskInfo as
 * the message object.
 */
public class SyncTaskModel {

	private Logger logger = LoggerFactory.getLogger(getClass());
	
	boolean mIsBound;

	Messenger mService = null;

	final Messenger mMessenger = new Messenger(new IncomingHandler());
	
	public void doBindService(Context context) {
		// The flag stops repeated calls from binding twice.
		if (!mIsBound) {
			// 在服务未运行的情况下startService不是必须的,因为bindService通常设置
			// Context.BIND_AUTO_CREATE
			if (!isServiceRunning(context, SyncTaskService.class.getName())) {
				context.startService(new Intent(context,SyncTaskService.class));
			}
			context.bindService(new Intent(context, SyncTaskService.class),mConnection, Context.BIND_AUTO_CREATE);
			mIsBound = true;
		}
	}
	
	public void doUnbindService(Context context) {
		if (mIsBound) {
			// If we have received the service, and hence registered with
			// it, then now is the time to unregister.
			if (mService != null) {
				try {
					Message msg = Message.obtain(null, 2);
					msg.replyTo = mMessenger;
					mService.send(msg);
				} catch (RemoteException e) {
					// There is nothing special we need to do if the service has
					// crashed.
				}
			}
			// Detach our existing connection.
			context.unbindService(mConnection);
			mIsBound = false;
		}
	}
	
	/**
	 * True as soon as bind was requested, even before the service is connected.
	 */
	public boolean isBound(){
		return mIsBound;
	}
	
	public static boolean isServiceRunning(Context mContext,String className) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		// Checks up to 100 running services and needs both class name and package to match, so a
		// same-named service in another app does not count.
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(100);
		if (!(serviceList.size() > 0)) {
			return false;
		}
		for (int i = 0; i < serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().equals(className) == true
					&& serviceList.get(i).service.getPackageName().equals(mContext.getPackageName())) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}
	
	/**
	 * Class for interacting with the main interface of the service.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			logger.debug("onServiceConnected");
			// This is called when the connection with the service has been
			// established, giving us the service object we can use to
			// interact with the service.
			mService = new Messenger(service);
			try {
				Message msg = Message.obtain(null, 1);
				msg.replyTo = mMessenger;
				mService.send(msg);
			} catch (RemoteException e) {
				
			}
			// Queued actions replay in call order. mService is already set, so each replayed call
			// sends directly instead of queueing again.
			synchronized (runnables) {
				for(int i = 0; i < runnables.size(); i++){
					runnables.get(i).run();
				}
				runnables.clear();
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			logger.debug("onServiceDisconnected");
			// This is called when the connection with the service has been
			// unexpectedly disconnected -- that is, its process crashed.
			mService = null;
		}
	};
	
	/**
	 * Guarded by its own lock, because task calls add to it while the connection callback drains
	 * it.
	 */
	List<Runnable> runnables = new ArrayList<Runnable>();//保存doBindService的回调
	
	/**
	 * Without a connection the request is queued and resent after onServiceConnected.
	 */
	public void startTask(final SyncTaskInfo syncTaskInfo){
		
		if(mService!=null){			
			Message msg = Message.obtain(null, 3,
					syncTaskInfo);
			try {
				mService.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}else{
			synchronized (runnables) {
				runnables.add(new Runnable() {
					@Override
					public void run() {
						startTask(syncTaskInfo);
					}
				});
			}
		}
	}
	
	public void stopTask(final SyncTaskInfo syncTaskInfo){
		if(mService!=null){						
			Message msg = Message.obtain(null, 4,
					syncTaskInfo);
			try {
				mService.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}else{
			synchronized (runnables) {
				runnables.add(new Runnable() {
					@Override
					public void run() {
						stopTask(syncTaskInfo);
					}
				});
			}
		}
	}
	
	public void deleteTask(final SyncTaskInfo syncTaskInfo){
		if(mService!=null){						
			Message msg = Message.obtain(null, 6,
					syncTaskInfo);
			try {
				mService.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}else{
			synchronized (runnables) {
				runnables.add(new Runnable() {
					@Override
					public void run() {
						deleteTask(syncTaskInfo);
					}
				});
			}
		}
	}
	
	/**
	 * Replies from the service are received but ignored.
	 */
	class IncomingHandler extends Handler {
		@Override
        public void handleMessage(Message msg) {
        	
        }
	}
	
	
}
