/*
 * Keeps a flag of whether any network is active. Each broadcast asks ConnectivityManager and flips
 * the flag when it differs.
 */
package com.valteza.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态广播
 */
public class NetworkReceiver extends BroadcastReceiver {

	/**
	 * 是否存在可行网络
	 */
	boolean existActiveNetwork = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (existActiveNetwork != existActiveNetwork(context)) {
			existActiveNetwork = !existActiveNetwork;
		}
	}

	private boolean existActiveNetwork(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null result means no active network, and that is the only case counted as offline.
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		return info != null;
	}
}
