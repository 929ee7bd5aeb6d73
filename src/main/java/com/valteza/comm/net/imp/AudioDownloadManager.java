/*
 * Process-wide singleton that turns raw download progress into percentages for audio files.
 * download adds "_" to the destination, records the caller's listener under that path and starts
 * the transfer through a SimpleDownloadManager. updateState is the callback for that manager: it
 * sends a percentage to every listener for the path. On STOP it drops those listeners and renames
 * a complete file to its name without the "_".
 */
package com.valteza.comm.net.imp;

import com.valteza.comm.net.DownloadManager;
import com.valteza.comm.net.DownloadManager.DownloadState;
import com.valteza.comm.net.DownloadManager.DownloadStateListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AudioDownloadManager implements DownloadStateListener{
	/**
	 * A fixed pool of three threads, so at most three downloads run at once and the rest wait in
	 * the queue.
	 */
	DownloadManager downloadManager = new SimpleDownloadManager(3);
	private static AudioDownloadManager audioDownloadManager;

	public synchronized static AudioDownloadManager getInstance() {
		if(audioDownloadManager==null){
			audioDownloadManager = new AudioDownloadManager();
		}
		return audioDownloadManager;
	}

	public static interface PrepareListener{
		public void progress(String url, String destPath,int percent );
	}
	/**
	 * Keyed by the underscored path, so several callers waiting on one file share a single
	 * download and all get its progress.
	 */
	Map<String, List<PrepareListener>> prepareListenerMap = new HashMap<String, List<PrepareListener>>();

	private AudioDownloadManager() {
	}
	@Override
	public void updateState(DownloadState downloadState, long percent,long fileSize, String url, String destPath) {
		List<PrepareListener> prepareListeners = null;
		synchronized (prepareListenerMap) {//updateState 应该不存在并发操作，加锁以防万一
			if(prepareListenerMap.containsKey(destPath)){
				// Copies the list so the callbacks run outside the lock, and a listener added
				// meanwhile cannot disturb the loop.
				prepareListeners = new ArrayList<PrepareListener>(prepareListenerMap.get(destPath));
			}else{
				prepareListeners = new ArrayList<PrepareListener>();
			}
		}
		if(fileSize>0){
			for(PrepareListener prepareListener : prepareListeners){
				// percent holds the bytes received. It is multiplied before dividing so integer
				// math keeps precision: 512 of 2048 bytes gives 100*512/2048 = 25.
				prepareListener.progress(url, destPath, (int) (100*percent/fileSize));
			}
		}else{
			// When the size is unknown (0 or less), every listener gets 0.
			for(PrepareListener prepareListener : prepareListeners){
				prepareListener.progress(url, destPath, 0);
			}
		}

		// STOP is sent whenever a download ends, whether it finished or was stopped, so the
		// file is renamed only when all of its known size has arrived.
		if(DownloadState.STOP.equals(downloadState)){
			synchronized (prepareListenerMap) {
				if(prepareListenerMap.containsKey(destPath)){
					prepareListenerMap.remove(destPath);
				}
			}
			// A file of unknown size is renamed as soon as it stops. A known size needs all of its
			// bytes, so 1000 of 2000 keeps the "_" name.
			if(fileSize<=0 || percent>=fileSize){
				new File(destPath).renameTo(new File(destPath.substring(0, destPath.length()-1)));//去掉下载时用的加在文件结尾的"_"
			}
		}
	}
	/**
	 * 
	 * @param path 音频url
	 * @param destPath 保存途径
	 * @param prepareListener 进度回调
	 */
	public void download(String path, String destPath,PrepareListener prepareListener) {
		destPath = destPath+"_";//下载时下到名为XXXX_的文件中，下完后重命名为之前名字
		List<PrepareListener> prepareListeners = null;
		synchronized (prepareListenerMap) {
			if(prepareListenerMap.containsKey(destPath)){
				prepareListeners = prepareListenerMap.get(destPath);
			}else{
				prepareListeners = new ArrayList<PrepareListener>();
				prepareListenerMap.put(destPath, prepareListeners);
			}
			prepareListeners.add(prepareListener);
		}
		// The manager ignores this call while a download to the same underscored path is still
		// running, so the new listener simply joins it.
		downloadManager.download(path, destPath, this);
	}

	public boolean isDownload(String path, String destPath) {
		// Checks only destPath and ignores path. With the final name, a file still being written
		// under the "_" name does not count.
		return new File(destPath).exists();
	}
}
