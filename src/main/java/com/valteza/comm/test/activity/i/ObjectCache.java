/*
 * Cache that stores and returns arbitrary objects by string key.
 */
package com.valteza.comm.test.activity.i;

public interface ObjectCache {
	static final String	OBJECTCACHE_SERVICE	= "objectcache_service";

	void put(String key, Object data) ;

	Object get(String key) ;
}
