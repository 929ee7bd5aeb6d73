/*
 * Keeps objects in a memory cache and, when they are Serializable, also on disk under the app's
 * cache directory. Reads try memory first, then disk.
 */
package com.valteza.comm.test.activity.i.imp;

import android.content.Context;

import com.valteza.comm.cache.Cache;
import com.valteza.comm.cache.imp.SimpleDiscCache;
import com.valteza.comm.cache.imp.SimpleMemoryCache;
import com.valteza.comm.test.activity.i.ObjectCache;

import java.io.File;
import java.io.Serializable;

public class ObjectCacheImp implements ObjectCache {

	/**
	 * Set by the constructor, so getInstance() returns null until an instance is built and the
	 * most recently built one afterwards.
	 */
	private static ObjectCache objectCache;

	public static ObjectCache getInstance(){
		return objectCache;
	}
	
	public ObjectCacheImp(Context context) {
		objectCache = this;
		discCache = new SimpleDiscCache<Serializable>(new File(context.getApplicationContext().getCacheDir(), "objectCache"));
	}

	SimpleMemoryCache<Object> simpleMemoryCache = new SimpleMemoryCache<Object>();
	Cache<Serializable> discCache;
	@Override
	public Object get(String key) {
		 // A disk hit is returned without being copied into memory, so each such read goes to disk
		 // again.
		 Object cache = simpleMemoryCache.getCache(key);
		 if(cache == null){
			 cache = discCache.getCache(key);
		 }
		return cache;
	}

	@Override
	public void put(String key, Object obj) {
		simpleMemoryCache.updateCache(key, obj);
		// Objects that are not Serializable live only in memory.
		if(obj instanceof Serializable){
			discCache.updateCache(key, (Serializable)obj);
		}
	}
	
	public void setDiscCache(Cache<Serializable> discCache){
		this.discCache = discCache;
	}

}
