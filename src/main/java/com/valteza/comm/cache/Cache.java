package com.valteza.comm.cache;

/**
 * Both implementations return null from getCache when nothing is held.
 */
public interface Cache<T> {
	/**
	 * 更新缓存，如果缓存存在，则替换缓存
	 * 
	 * @param key
	 * @param t
	 * @return
	 */
	public T updateCache(String key, T t);

	/**
	 * 根据key获取缓存对象
	 * 
	 * @param argKey
	 * @return
	 */
	public T getCache(String argKey);

}
