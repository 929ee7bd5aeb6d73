/*
 * Keeps one Context per thread: putContext stores it for the calling thread, and myContext returns
 * that thread's value, or null if none was put.
 */
package com.valteza.comm.test.activity.i;

import android.content.Context;

public class ContextThreadLocal {
	private static final ThreadLocal<Context>	sThreadLocal	= new ThreadLocal<Context>();

	public static void putContext(Context ctx) {
		sThreadLocal.set(ctx);
	}

	public static Context myContext() {
		return sThreadLocal.get();
	}

}
