/*
 * AsyncTask implementation of AsyncHelper. onPreExecute runs on the UI thread, the Callable runs
 * in the background, and its result goes to run. An exception is printed, and run then gets null.
 */
package com.valteza.comm.net.imp;

import android.os.AsyncTask;

import com.valteza.comm.net.AsyncHelper;

import java.util.concurrent.Callable;

public class SimpleAsyncHelper extends AsyncHelper {
	@Override
	public <T> void async(final Callable<T> doInBackground,final UIRunnable<T> runnable) {
		new AsyncTask<Void, Void, T>(){
			@Override
			protected void onPreExecute() {
				runnable.onPreExecute();
			}
			@Override
			protected T doInBackground(Void... params) {
				T t = null;
				try {
					t = doInBackground.call();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return t;
			}
			@Override
			protected void onPostExecute(T result) {
				runnable.run(result);
			}
		}.execute();
	}
}
