/*
 * Abstract singleton for running a Callable off the UI thread and giving its result to a
 * UIRunnable. Constructing any subclass makes it the shared instance.
 */
package com.valteza.comm.net;

import java.util.concurrent.Callable;

public abstract class AsyncHelper {
	public interface UIRunnable<T> {
		public void onPreExecute();
		public void run(T t);
	}

	private static AsyncHelper asyncHelper = null;

	public static AsyncHelper getInstance() {
		return asyncHelper;
	}

	protected AsyncHelper() {
		asyncHelper = this;
	}

	public abstract <T> void async(Callable<T> doInBackground, UIRunnable<T> runnable);
}
