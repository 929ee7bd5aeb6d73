/*
 * Parks each wrapped value in a per-thread SparseArray keyed by the wrapper's hashCode, so the
 * wrapper itself holds no reference to the data. getData looks the value up in the calling
 * thread's array.
 */
package com.valteza.comm.data;

import android.os.Looper;
import android.util.SparseArray;

/**
 * 消息数据包装类
 * 
 * 数据按当前线程保存, 只能在创建它的线程中通过getData取回
 * 
 * 备注: 同时该类需要注意一点, 不可以将DataWrapper存放在缓存map或者类似地方, 否则将会引起空指针异常
 * 
 */
public class DataWrapper<T> {
	private static final ThreadLocal<SparseArray<Object>> sThreadLocal = new ThreadLocal<SparseArray<Object>>();
	/**
	 * Holds the creating thread's array so that finalize, which runs on the finalizer thread,
	 * removes the entry from the right array.
	 */
	private final SparseArray<Object> mArray;

	/**
	 * 构造dataWrapper
	 * 
	 * @throws RuntimeException
	 *             当前线程没有Looper的时候, 抛出异常
	 */
	public DataWrapper(T data) {

		Looper mLooper = Looper.myLooper();
		if (mLooper == null) {
			throw new RuntimeException("Can't create dataWrapper inside thread that has not called Looper.prepare()");
		}
		if (sThreadLocal.get() == null) {
			SparseArray<Object> array = new SparseArray<Object>();
			sThreadLocal.set(array);
		}
		mArray = sThreadLocal.get();
		synchronized (mArray) {
			mArray.put(this.hashCode(), data);
		}
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			synchronized (mArray) {
				mArray.remove(this.hashCode());
			}
		} finally {
			super.finalize();
		}
	}

	/**
	 * 获取被封装的数据
	 * 
	 * @return 如果没有数据, 则返回NULL
	 */
	public T getData() {
		// Reads the calling thread's array, not mArray, so only the creating thread finds the
		// data.
		SparseArray<Object> array = sThreadLocal.get();
		synchronized (array) {
			return (T) array.get(this.hashCode());
		}
	}
}
