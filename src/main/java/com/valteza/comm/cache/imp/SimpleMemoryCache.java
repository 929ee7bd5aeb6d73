/*
 * Keeps values in a HashMap behind soft references, so the garbage collector may drop them under
 * memory pressure.
 */
package com.valteza.comm.cache.imp;

import com.valteza.comm.cache.Cache;

import java.lang.ref.SoftReference;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpleMemoryCache<T> implements Cache<T> {
	private Logger logger = LoggerFactory.getLogger(SimpleMemoryCache.class);
	private HashMap<String, SoftReference<?>> cache = new HashMap<String, SoftReference<?>>();

	@SuppressWarnings("unchecked")
	@Override
	public T updateCache(String argKey, T t) {
		logger.debug("更新key为" + argKey + "的缓存对象");
		if (cache.containsKey(argKey)) {
			cache.remove(argKey);
		}
		// A new entry replaces any earlier one for the key.
		cache.put(argKey, new SoftReference<T>(t));
		return t;
	}

	@SuppressWarnings("unchecked")
	@Override
	public T getCache(String argKey) {
		logger.debug("获取key为" + argKey + "的缓存对象");
		T t = null;
		if (cache.containsKey(argKey)) {
			SoftReference<T> sr = (SoftReference<T>) cache.get(argKey);
			// Null when the key was never stored or its value has since been reclaimed.
			t = sr.get();
		}
		return t;
	}

}
