/*
 * Stores a download URL and destination path in the inherited param map, and builds a sync task
 * that downloads to "<destPath>.temp", encrypts the finished temp file into destPath, then deletes
 * the temp file. Progress reaches stateChange only when isSend allows it. stop() and delete() can
 * run while call() is running. A delete during the download only sets a flag and stops the
 * downloader, and call() then does the file cleanup, either in its own branch or just after it
 * marks itself finished.
 */
package com.valteza.service.synctask.paramBean;

import com.valteza.comm.net.DownloadManager;
import com.valteza.comm.net.Downloader;
import com.valteza.comm.net.imp.SimpleDownloader;
import com.valteza.comm.sync.SyncTask;
import com.valteza.comm.sync.imp.synctask.ParamBean;
import com.valteza.comm.sync.imp.synctask.SimpleSyncTask;
import com.valteza.comm.util.EncryptionTool;
import com.valteza.comm.util.EncryptionTool2;
import com.valteza.comm.util.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * @ClassName: EncryptionDownloadParamBean
 * @Description: 加密下载参数
 */
public class EncryptionDownloadParamBean extends ParamBean {
	/**
	 * Keys into the inherited param map, whose values are kept as strings.
	 */
	private static String URL="url";
	private static String DESTPATH="destPath";
	
	public EncryptionDownloadParamBean() {
	}
	
	public EncryptionDownloadParamBean(String url,String destPath) {
		super();
		param.put(URL, url);
		param.put(DESTPATH, destPath);
	}
	
	/**
	 * 设置下载的url
	 * @param url
	 */
	public void setURL(String url){
		param.put(URL, url);
	}
	
	/**
	 * 获取下载的url
	 * @return
	 */
	public String getURL(){
		return param.get(URL);
	}
	/**
	 * 设置下载文件路径
	 * @param destPath
	 */
	public void setDestPath(String destPath){
		param.put(DESTPATH, destPath);
	}
	
	/**
	 * 获取下载文件路径
	 * @return
	 */
	public String getDestPath(){
		return param.get(DESTPATH);
	}
	

	@Override
	public SyncTask<?> getSyncTask() {
		return new SimpleSyncTask<Boolean>(new MySimpleCallable());
	}

	//具体的下载功能
	class MySimpleCallable extends SimpleSyncTask.SimpleCallable<Boolean>{

		SimpleDownloader simpleDownloader;
		private String suffix=".temp";
		/**
		 * Minimum progress gap between reports, in the same units as the percent argument of
		 * isSend (204800).
		 */
		private int interval=1024*200;
		private Map<String,Long> lastSendTime=new HashMap<String, Long>();
		/**
		 * Reports the first call for a url:destPath pair and stores 0 for it. After that it
		 * reports only when progress has grown by more than interval, has reached fileSize, or the
		 * state is STOP or PAUSE. Example: with 0 stored, 300000 is reported and stored, and a
		 * following 400000 is suppressed because the gap is only 100000.
		 */
		private boolean isSend(DownloadManager.DownloadState downloadState,long percent,long fileSize,String url,String destPath){
			boolean ok=false;
			String key=url+":"+destPath;
			if(!lastSendTime.containsKey(key)){
				lastSendTime.put(key, 0l);
				ok=true;
			}else if(percent-lastSendTime.get(url+":"+destPath)>interval||percent==fileSize||
					downloadState==DownloadManager.DownloadState.STOP||downloadState==DownloadManager.DownloadState.PAUSE){
				lastSendTime.put(key, percent);
				ok=true;
			}
			return ok;
		}
		
		@Override
		public Boolean call() throws Exception {
			boolean isOk=false;
			// Without both keys nothing is downloaded, and the task returns false with no state
			// change.
			if(!param.containsKey(URL)||!param.containsKey(DESTPATH)){
				return isOk;
			}
			String tempFilePath=getDestPath()+suffix;
			// A destination with no temp file counts as already finished and encrypted, so the
			// task reports STOP at 100 without downloading again.
			if(!FileUtils.checkFileExists(tempFilePath)&&FileUtils.checkFileExists(getDestPath())){
				isOk=true;
				stateChange(SyncTask.State.STOP, 100);
				return isOk;
			}
			simpleDownloader=new SimpleDownloader(getURL(), tempFilePath);
			isOk=simpleDownloader.download(new Downloader.StatePrinter() {
				@Override
				public void print(long percent, long fileSize) {
					if(isSend(DownloadManager.DownloadState.DOWNLOAD, percent, fileSize, getURL(), getDestPath())){
						// Converts bytes to a 0..100 value; for example, 512000 of 1024000 gives
						// 50.
						stateChange(SyncTask.State.START, (int)(percent*100/fileSize));
					}
				}
			});
			// A failure caused by stop() ends as STOP rather than ERROR.
			boolean error=!isOk&&!isStop;
			// Takes a snapshot of the flag, so a delete that arrives after this point is handled
			// through lateDelete instead.
			boolean deleted=isDelete;
			if(deleted){
				_delete();
			}else{
				/*
				 * 如果下载完成
				 */
				if(simpleDownloader.getPercent()>=simpleDownloader.getFileSize()&&simpleDownloader.getFileSize()>0){
					//加密
					FileUtils.deleteFile(getDestPath());
					// Files ending in ".valteza2" use EncryptionTool2; every other path uses
					// EncryptionTool.
					if(getDestPath().endsWith(".valteza2")){
						EncryptionTool2 encryptionTool2 = new EncryptionTool2();
						File sourceFile = new File(tempFilePath);
						File destFile = new File(getDestPath());
						encryptionTool2.encrypt(sourceFile, destFile, "valteza", new int[]{1,0,0,0,0,1,0,0,0,0,1});
					}else{
						new EncryptionTool().encrypt(tempFilePath, getDestPath(), "valteza");
					}
					// The temp file goes only after encryption, so an unfinished download keeps
					// it, and the next run does not take the already-finished shortcut.
					FileUtils.deleteFile(tempFilePath);
				}
				// A fileSize of 0 would divide by zero, so progress is reported as 0 instead.
				if(simpleDownloader.getFileSize()>0){
					stateChange((error?SyncTask.State.ERROR:SyncTask.State.STOP), (int)(simpleDownloader.getPercent()*100/simpleDownloader.getFileSize()));
				}else{
					stateChange(error?SyncTask.State.ERROR:SyncTask.State.STOP, 0);
				}
			}
			boolean lateDelete;
			// Shares this lock with delete(). Either delete() sees isFinished and cleans up
			// itself, or it set isDelete earlier and the cleanup happens here.
			synchronized(this){
				isFinished=true;
				lateDelete=isDelete&&!deleted;
			}
			if(lateDelete){
				_delete();
			}
			return isOk;
		}

		//是否删除任务
		boolean isDelete=false;
		boolean isFinished=false;
		@Override
		public void delete() {
			// Before the downloader exists, or after call() has finished, cleanup runs at once.
			// During a download it only flags and stops the download.
			boolean deferred=false;
			synchronized(this){
				if(simpleDownloader!=null&&!isFinished){
					isDelete=true;
					deferred=true;
				}
			}
			if(deferred){
				simpleDownloader.stop();
			}else{
				_delete();
			}
		}
		
		/**
		 * Deletes both the temp file and the destination file, then reports INVALID even when the
		 * keys are missing.
		 */
		private void _delete(){
			if(param.containsKey(URL)&&param.containsKey(DESTPATH)){
				FileUtils.deleteFile(getDestPath()+suffix);
				FileUtils.deleteFile(getDestPath());
			}
			stateChange(SyncTask.State.INVALID, 0);
		}

		//是否下载停止
		boolean isStop=false;
		@Override
		public void stop() {
			// Does nothing if called before call() creates the downloader.
			if(simpleDownloader!=null){
				isStop=true;
				simpleDownloader.stop();
			}
		}}
	
}
