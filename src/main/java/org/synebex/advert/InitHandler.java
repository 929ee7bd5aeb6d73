/*
 * Runs the manager's advert-bind request on the thread of the Looper it was built with.
 */
package org.synebex.advert;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class InitHandler extends Handler {
	final AdsPluginManager manager;
	
	InitHandler(AdsPluginManager manager, Looper looper) {
		super(looper);
		this.manager = manager;
	}

	@Override
	public void handleMessage(Message msg) {
		// Every message triggers the same request, because the message's what and contents are
		// never read.
		manager.requestAdvertBinds();
		super.handleMessage(msg);
	}
}
