/*
 * Stores Java-serialized objects as one file per key under a cache directory. updateCache writes
 * the files and getCache reads them back; I/O failures are printed and never thrown to the caller.
 */
package com.valteza.comm.cache.imp;

import com.valteza.comm.cache.Cache;
import com.valteza.comm.util.IO;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpleDiscCache<T extends Serializable> implements Cache<T> {
	private Logger logger = LoggerFactory.getLogger(SimpleDiscCache.class);
	private File cacheDir;

	public SimpleDiscCache(File cacheDir) {
		this.cacheDir = cacheDir;
	}

	@SuppressWarnings("unchecked")
	@Override
	public T updateCache(String key, T t) {
		// If the path is missing or is a plain file, it is deleted and recreated as a directory so
		// the key file can be opened.
		if (!cacheDir.isDirectory()) {
			cacheDir.delete();
			cacheDir.mkdirs();
		}
		logger.debug("更新key为" + key + "的缓存对象");
		ObjectOutputStream oos = null;
		try {
			oos = new ObjectOutputStream(new FileOutputStream(new File(cacheDir, key)));
			oos.writeObject(t);
			oos.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally {
			// oos is still null here if the file could not be opened.
			IO.close(oos);
		}
		// Returns t whether or not the write succeeded.
		return t;
	}

	@Override
	@SuppressWarnings("unchecked")
	public T getCache(String key) {
		logger.debug("获取key为" + key + "的缓存对象");
		T t = null;
		ObjectInputStream oin = null;
		try {
			oin = new ObjectInputStream(new FileInputStream(new File(cacheDir, key)));
			t = (T) oin.readObject();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			IO.close(oin);
		}
		// Null when the key file is absent, corrupt, or names a class that can't be loaded.
		return t;
	}

}
