/*
 * Runs SimpleDownloader jobs on a fixed thread pool and tracks the active ones in a map keyed by
 * destination path. A request for a path already in the map is ignored. Each job blocks while
 * downloading and sends DOWNLOAD updates. It then removes itself from the map if still present and
 * sends one STOP. Pause, stop and stop-all remove entries and stop their downloaders.
 */
package com.valteza.comm.net.imp;

import com.valteza.comm.net.DownloadManager;
import com.valteza.comm.net.Downloader;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpleDownloadManager implements DownloadManager {
	private Logger logger = LoggerFactory.getLogger(getClass());
	private Map<String, Downloader> downloaderMap = new HashMap<String, Downloader>();
	private ExecutorService executorService;
	
	public SimpleDownloadManager(int num){
		// num fixes how many downloads run at once. Extra jobs wait in the pool's queue.
		executorService = Executors.newFixedThreadPool(num);
	}

	@Override
	public void download(final String url, final String destPath, final DownloadStateListener downloadStateListener) {
		logger.debug("开始下载url:"+url + ";destPath:"+destPath) ;
		synchronized (downloaderMap) {
			if(downloaderMap.containsKey(getKey(url, destPath))){
				return;
			}
		}
		final Downloader downloader = new SimpleDownloader(url, destPath);
		synchronized (downloaderMap) {
			// Checked again under the lock because another caller may have added the path since
			// the first check. Any downloader found is stopped and replaced.
			if(downloaderMap.containsKey(getKey(url, destPath))){
				downloaderMap.remove(getKey(url, destPath)).stop();//停止已经存在的downloader
			}
			downloaderMap.put(getKey(url,destPath), downloader);
		}
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				downloader.download(new Downloader.StatePrinter() {
					@Override
					public void print(long percent,long fileSize) {
						// The first value from the printer is the byte count received, passed on
						// in the percent slot.
						downloadStateListener.updateState(DownloadState.DOWNLOAD, percent,fileSize, url, destPath); 
					}
				});
				synchronized (downloaderMap) {
					// Removes the entry only if this downloader is still in the map. If it was
					// stopped, the entry is already gone, and a newer downloader for the path is
					// left alone.
					if(downloaderMap.containsValue(downloader)){
						downloaderMap.remove(getKey(url, destPath));
					}
				}
				// STOP is sent after every run, whether it finished, failed or was stopped.
				downloadStateListener.updateState(DownloadState.STOP, downloader.getPercent(),downloader.getFileSize(), url, destPath);
			}
		});
	}

	@Override
	public void pauseDownload(String url, String destPath) {
		logger.debug("暂停下载rl:"+url + ";destPath:"+destPath) ;
		// Pausing is the same as stopping, and no partial state is kept here for resuming.
		stopDownload(url, destPath);
	}

	@Override
	public void stopDownload(String url, String destPath) {
		logger.debug("停止下载url:"+url + ";destPath:"+destPath) ;
		synchronized (downloaderMap) {
			if(downloaderMap.containsKey(getKey(url, destPath))){
				downloaderMap.remove(getKey(url, destPath)).stop();
			}
		}
	}
	private String getKey(String url, String destPath){
		// Only the destination identifies a download, so two URLs written to one path count as the
		// same download.
		return destPath;
	}

	@Override
	public void stopAllDownload() {
		logger.debug("停止所有下载");
		synchronized (downloaderMap) {
			// Each downloader is stopped and the map is cleared. Their jobs still send STOP once
			// their blocking download returns.
			for (Downloader d : downloaderMap.values()) {
				d.stop();
			}
			downloaderMap.clear();
		}
	}
	public int getDownloadingCount(){
		return downloaderMap.size();
	}
	public void shutdown() {
		// Jobs already queued still run, but later download calls are rejected by the executor.
		executorService.shutdown();
	}
	public boolean isShutdown(){
		return executorService.isShutdown();
	}
}
