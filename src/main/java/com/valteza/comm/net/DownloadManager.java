/*
 * Contract for starting, pausing and stopping downloads of a URL into a destination path. Progress
 * goes to a DownloadStateListener along with the state, the bytes received and the file size.
 */
package com.valteza.comm.net;

public interface DownloadManager {
	public enum DownloadState{
		/**
		 * Each state carries a fixed int code, 1 to 3, read through getValue.
		 */
		DOWNLOAD(1),PAUSE(2),STOP(3);

		private final int value ;
		private DownloadState(int value) {
			this.value = value;
		}
		public int getValue(){
			return this.value;
		}
	}
	public interface DownloadStateListener{
		public void updateState(DownloadState downloadState, long percent,long fileSize, String url, String destPath);
	}
	/**
	 * 下载
	 * @param url
	 */
	public void download(String url,String destPath, DownloadStateListener downloadStateListener);
	/**
	 * 暂停下载
	 * @param url
	 */
	public void pauseDownload(String url, String destPath);
	/**
	 * 停止下载
	 * @param url
	 */
	public void stopDownload(String url, String destPath);
	
	/**
	 * 停止所有下载
	 */
	public void stopAllDownload();
}
