package com.valteza.comm.net;

public interface Downloader {

	public long getPercent();

	public long getFileSize();

	/**
	 * Callback for progress during a blocking download.
	 */
	public static interface StatePrinter {
		/**
		 * 状态的打印
		 * 
		 * @param l下载过的长度
		 * @param fileSize文件的长度
		 *            -1表示未知长度
		 */
		public void print(long l, long fileSize);
	}

	/**
	 * 下载阻塞方法
	 * 
	 * @return 下载成功返回true
	 */
	public boolean download();

	/**
	 * 下载阻塞方法
	 * @param printer下载情况打印者,null可以
	 * @return下载成功返回true
	 */
	public boolean download(StatePrinter printer);

	/**
	 * 停止下载任务
	 */
	public void stop();

}
