/*
 * Broadcast receiver that reads the url and destPath string extras of each intent it receives.
 */
package com.valteza.comm.test.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DownloadedBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		intent.getStringExtra("url");
		intent.getStringExtra("destPath");
	}

}
