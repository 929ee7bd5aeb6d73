/*
 * On startup, runs BaseCommInit.init with this application, then sets the API host from the host
 * string resource, in that order.
 */
package com.valteza.test;

import android.app.Application;

import com.valteza.api.impl.AbstractApi;
import com.valteza.comm.test.BaseCommInit;

public class MyApp extends Application {

	@Override
	public void onCreate() {
		super.onCreate();

		BaseCommInit baseCommInit = new BaseCommInit();
		baseCommInit.init(MyApp.this);

		AbstractApi.setHost(getString(com.valteza.worklearn.R.string.host));
	}
}
