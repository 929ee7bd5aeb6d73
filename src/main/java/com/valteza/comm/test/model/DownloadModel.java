package com.valteza.comm.test.model;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.widget.Toast;

import com.valteza.comm.net.DownloadManager;
import com.valteza.comm.test.db.bean.Download;
import com.valteza.comm.test.db.help.DownloadDB;
import com.valteza.comm.test.service.ValtezaDownloadService;
import com.valteza.comm.util.FileUtils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Binds to ValtezaDownloadService through Messengers. Subclasses get the service's replies in
 * handleMessage. Codes sent: 1 register, 2 unregister, 3 download, 4 stop, 5 stop all.
 */
public abstract class DownloadModel {

	private Logger logger = LoggerFactory.getLogger(getClass());
	
	/**
	 * Flag indicating whether we have called bind on the service.
	 */
	boolean mIsBound;

	/**
	 * Messenger for communicating with the service.
	 */
	Messenger mService = null;

	/**
	 * Target we publish for clients to send messages to IncomingHandler.
	 */
	final Messenger mMessenger = new Messenger(new IncomingHandler());
	
	/**
	 * Class for interacting with the main interface of the service.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className,IBinder service) {
			logger.debug("onServiceConnected");
			// This is called when the connection with the service has been
			// established, giving us the service object we can use to
			// interact with the service.
			mService = new Messenger(service);
			
			// We want to monitor the service for as long as we are
			// connected to it.
			try {
				Message msg = Message.obtain(null, 1);
				// replyTo registers mMessenger, so the service's replies reach IncomingHandler.
				msg.replyTo = mMessenger;
				mService.send(msg);
			} catch (RemoteException e) {
			}

			// The pending callback runs once, on the first connection after doBindService, and is
			// then cleared.
			if(runnable!=null){
				runnable.run();
				runnable = null;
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
	 * Holds a single callback, so each doBindService call replaces any earlier one.
	 */
	Runnable runnable;//保存doBindService的回调
	
	public DownloadModel(Context context){
		this.context = context;
	}
	
	private Context context;
	
	private DownloadDB downloadDB;
	
	/**
	 * The record is written to the database first. The service is told only if already connected,
	 * so without a connection the record is saved but no download message is sent.
	 */
	public void download(String url,String destPath){
		Download saveDownload = new Download();
		String fileName = FileUtils.removeParam(FileUtils.getFileName(url));
		saveDownload.title = fileName;
		saveDownload.url = url;
		saveDownload.destPath = destPath;
		saveDownload.state = DownloadManager.DownloadState.DOWNLOAD.getValue();

		downloadDB = new DownloadDB(context);
		// If the destination path is already taken, nothing is saved and only a toast is shown.
		if(downloadDB.occupiedDestPath(url, destPath)){
			downloadDB.close();
			downloadDB = null;
			Toast.makeText(context, "目标文件已存在", Toast.LENGTH_LONG).show();
		}else{
			downloadDB.createForDB(saveDownload);
			downloadDB.close();
			downloadDB = null;
			
			if(mService!=null){
				Bundle bundle = new Bundle();
				bundle.putString("url", url);
				bundle.putString("destPath", destPath);
				Message msg = Message.obtain(null, 3,bundle);
				try {
					mService.send(msg);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public void stopDownload(String url,String destPath){
		if(mService!=null){						
			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			bundle.putString("destPath", destPath);
			Message msg = Message.obtain(null, 4,bundle);
			try {
				mService.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The database record is removed before the stop request. The stop is sent only when
	 * connected.
	 */
	public void deleteDownload(String url,String destPath){
		Download deleteDownload = new Download();
		deleteDownload.url = url;
		deleteDownload.destPath = destPath;
		downloadDB = new DownloadDB(context);
		downloadDB.deleteForDB(deleteDownload);
		downloadDB.close();
		downloadDB = null;
		
		stopDownload(url, destPath);
	}
	
	public void stopAllDownload(){
		if(mService!=null){						
			Message msg = Message.obtain(null, 5,null);
			try {
				mService.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Starting the service first keeps it running after clients unbind. There is no guard against
	 * a second bind, and the callback is overwritten.
	 */
	public void doBindService(Context context,Runnable runnable) {
		this.runnable = runnable;
		if (!isServiceRunning(context, ValtezaDownloadService.class.getName())) {
			context.startService(new Intent(context, ValtezaDownloadService.class));
		}
		context.bindService(new Intent(context, ValtezaDownloadService.class),mConnection, Context.BIND_AUTO_CREATE);
		mIsBound = true;
	}
	
	public void doBindService(Context context) {
		doBindService(context,null);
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
	 * True only once bind was requested and the connection has actually delivered the service.
	 */
	public boolean isBound(){
		return mIsBound && mService!=null;
	}
	
	/**
	 * Handler of incoming messages from service.
	 */
	class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			DownloadModel.this.handleMessage(msg);
		}
	}
	
	public abstract void handleMessage(Message msg);
	
	public static boolean isServiceRunning(Context mContext,String className) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 30 running services are checked, matched by class name alone. An empty
		// list means not running.
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(30);
		if (!(serviceList.size() > 0)) {
			return false;
		}
		for (int i = 0; i < serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().equals(className) == true) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}
}
