/*
 * Application entry point that runs BaseCommInit and then constructs a Config whose strings come
 * from this application and whose database directory is a "test" folder under external storage.
 */
package com.valteza.comm.test;

import android.app.Application;
import android.os.Environment;

import com.valteza.comm.config.Config;

import java.io.File;

public class App extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		new BaseCommInit().init(this);
		new Config() {
			
			@Override
			public String getString(int id) {
				return App.this.getString(id);
			}
			
			@Override
			public String getDatabaseDir() {
				return Environment.getExternalStorageDirectory().getPath() + File.separator + "test";
			}
		};
	}
}
