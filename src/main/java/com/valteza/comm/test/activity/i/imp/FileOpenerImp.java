/*
 * Opens local .mp4 files in an external video player by asking a bound WebServerService for a URL
 * that serves the file. ConnectionWebServerService holds the binding, the service reference and
 * one pending action that runs when the connection arrives. open() creates the connection on first
 * use and routes the path either into that pending action or straight to openUrl(). Paths with any
 * other ending are ignored.
 */
package com.valteza.comm.test.activity.i.imp;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;

import com.valteza.comm.test.activity.i.FileOpener;
import com.valteza.comm.test.service.WebServerService;

public class FileOpenerImp implements FileOpener {
	Context context;

	public FileOpenerImp(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Wraps a single binding to WebServerService; mService stays null until onServiceConnected has
	 * run.
	 */
	class ConnectionWebServerService {

		WebServerService mService;
		boolean mBound = false;
		Runnable runnable = null;
		Context context;
		
		public ConnectionWebServerService(Context context) {
			super();
			this.context = context;
		}

		public void doBindService() {
			doBindService(null);
		}

		/**
		 * Replaces any pending action before binding. BIND_AUTO_CREATE starts the service if it is
		 * not already running.
		 */
		public void doBindService(Runnable runnable) {
			this.runnable = runnable;
			Intent intent = new Intent(context, WebServerService.class);
			context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		}

		private ServiceConnection mConnection = new ServiceConnection() {

			@Override
			public void onServiceConnected(ComponentName className, IBinder service) {
				// The cast only holds when the service runs in this process and returns its
				// LocalBinder.
				WebServerService.LocalBinder binder = (WebServerService.LocalBinder) service;
				mService = binder.getService();
				mBound = true;
				if (runnable != null) {
					runnable.run();
					// Cleared after one run so that a later reconnect does not open the same file
					// again.
					runnable = null;
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName className) {
				// mService is left as it was, so it can still refer to the old service after a
				// disconnect.
				mBound = false;
			}
		};

		public void doUnbindService() {
			if (mBound) {
				context.unbindService(mConnection);
				mBound = false;
			}
		}

		/**
		 * Requires the connection to have arrived, since mService is null before that.
		 */
		public String getUrlByLocalPath(String localPath) {
			return mService.getUrlByLocalPath(localPath);
		}

	}

	ConnectionWebServerService connectionWebServerService;

	@Override
	public void open(final String path) {
		// The suffix check is case-sensitive, so "clip.MP4" is skipped.
		if (path.endsWith(".mp4")) {
			// The first call binds and opens the file after connecting; later calls open it
			// directly once connected, or replace the pending action until then.
			if (connectionWebServerService == null) {
				connectionWebServerService = new ConnectionWebServerService(context);
				connectionWebServerService.doBindService(new Runnable() {

					@Override
					public void run() {
						openUrl(connectionWebServerService.getUrlByLocalPath(path));
					}
				});
			} else if (connectionWebServerService.mService == null) {
				connectionWebServerService.runnable = new Runnable() {

					@Override
					public void run() {
						openUrl(connectionWebServerService.getUrlByLocalPath(path));
					}
				};
			} else {
				openUrl(connectionWebServerService.getUrlByLocalPath(path));
			}

		}
	}

	private void openUrl(String urlByLocalPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri = Uri.parse(urlByLocalPath);
		intent.setDataAndType(uri, "video/*");
		context.startActivity(intent);
	}

	/**
	 * Rebinds without a pending action, and does nothing until open() has created the connection.
	 */
	public void doBindService() {
		if (connectionWebServerService != null) {
			connectionWebServerService.doBindService();
		}
	}

	public void doUnbindService() {
		if (connectionWebServerService != null) {
			connectionWebServerService.doUnbindService();
		}
	}
}
