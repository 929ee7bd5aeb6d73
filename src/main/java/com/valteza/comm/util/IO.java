package com.valteza.comm.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * IO工具
 */
public class IO {

	/** 关闭流，可为null，忽略异常 */
	public static void close(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
