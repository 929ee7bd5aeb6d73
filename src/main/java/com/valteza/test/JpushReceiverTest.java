/*
 * Broadcast receiver whose onReceive accepts every intent and does nothing with it.
 */
package com.valteza.test;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class JpushReceiverTest extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
