package com.valteza.callback;

/**
 * Commands for a download, separate from DownloadStateCallBack, which reports progress and the
 * final success or failure of a download.
 */
public interface ProgressCallBack {

	/**
	 * 下载暂停回调
	 */
	public void downloadStop();
	
	/**
	 * 开始下载
	 */
	public void downloadStart();
	
	/**
	 * 继续下载
	 */
	public void downloadContinue();
	
	
	/**
	 * 删除资源
	 */
	public void downloadDelete();
	/**
	 * 下载状态回调
	 *
	 */
	public interface DownloadStateCallBack{
		/**
		 * 下载中
		 * @param percent
		 */
		public void downloading(int percent);
		/**
		 * 下载成功
		 */
		public void downloadSuccess();
		/**
		 * 下载失败
		 */
		public void downloadFailure();
	}
}
