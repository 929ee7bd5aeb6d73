/*
 * Describes a download by URL and destination path, both kept in the inherited param map, and
 * builds a sync task for it. The task downloads into a temporary file and then writes a
 * DES-encrypted copy of that file to the destination. It reports progress through stateChange,
 * throttled per URL and path. Stop and delete requests reach the running download through flags
 * that call() and delete() guard with the callable's own monitor.
 */
package com.valteza.comm.test.bean.synctask;

import com.valteza.comm.net.DownloadManager;
import com.valteza.comm.net.Downloader;
import com.valteza.comm.net.imp.SimpleDownloader;
import com.valteza.comm.sync.SyncTask;
import com.valteza.comm.sync.imp.synctask.ParamBean;
import com.valteza.comm.sync.imp.synctask.SimpleSyncTask;
import com.valteza.comm.test.Constant;
import com.valteza.comm.util.FileUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;

public class EncryptionDownloadParamBean extends ParamBean {
	private static String URL = "url";
	private static String DESTPATH = "destPath";

	public EncryptionDownloadParamBean() {
	}

	public EncryptionDownloadParamBean(String url, String destPath) {
		super();
		param.put(URL, url);
		param.put(DESTPATH, destPath);
	}

	public void setURL(String url) {
		param.put(URL, url);
	}

	public String getURL() {
		return param.get(URL);
	}

	public void setDestPath(String destPath) {
		param.put(DESTPATH, destPath);
	}

	public String getDestPath() {
		return param.get(DESTPATH);
	}

	@Override
	public SyncTask<?> getSyncTask() {
		return new SimpleSyncTask<Boolean>(new MySimpleCallable());
	}

	public class MySimpleCallable extends SimpleSyncTask.SimpleCallable<Boolean> {

		SimpleDownloader simpleDownloader;

		private String suffix = ".temp";// 临时文件后缀

		/**
		 * Minimum growth in progress between two reports, in the same units as fileSize: 200 *
		 * 1024 = 204800.
		 */
		private int interval = 200 * 1024;
		private Map<String, Long> lastSendTime = new HashMap<String, Long>();
		/**
		 * The first call for a url:destPath key always sends but records 0. Later calls send only
		 * when progress has grown by more than interval since the last sent value, the file is
		 * complete, or the state is STOP or PAUSE. For example, with 0 last sent, a progress of
		 * 300000 exceeds 204800, so it sends and records 300000.
		 */
		private boolean isSend(DownloadManager.DownloadState downloadState, long percent, long fileSize, String url, String destPath) {
			boolean isSend = false;
			String key = url + ":" + destPath;
			if (!lastSendTime.containsKey(key)) {
				lastSendTime.put(key, 0L);
				isSend = true;
			} else {
				if ((percent - lastSendTime.get(url + ":" + destPath)) > interval || percent == fileSize || DownloadManager.DownloadState.STOP == downloadState || DownloadManager.DownloadState.PAUSE == downloadState) {
					lastSendTime.put(key, percent);
					isSend = true;
				}
			}
			return isSend;
		}

		/**
		 * Reading the returned stream yields bytes encrypted with Constant's DES cipher and key.
		 * If the cipher cannot be set up, the source stream is closed and returned as is.
		 */
		private InputStream encryption(InputStream inputStream) {
			CipherInputStream cipherInputStream = null;
			try {
				Cipher c = Constant.getDESCipher();
				c.init(Cipher.ENCRYPT_MODE, Constant.DESKEY);
				cipherInputStream = new CipherInputStream(
						inputStream, c);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			}
			if (cipherInputStream == null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				inputStream = cipherInputStream;
			}
			return inputStream;
		}

		@Override
		public Boolean call() throws Exception {
			boolean isOk = false;
			if (param.containsKey(URL) && param.containsKey(DESTPATH)) {
				String tempFilePath = getDestPath() + suffix;
				// A destination file with no leftover temp file counts as a finished download, so
				// the task reports STOP at 100 without downloading.
				if (!FileUtils.checkFileExists(tempFilePath) && FileUtils.checkFileExists(getDestPath())) {
					isOk = true;
					stateChange(SyncTask.State.STOP, 100);
				} else {
					simpleDownloader = new SimpleDownloader(getURL(), tempFilePath);
					isOk = simpleDownloader.download(new Downloader.StatePrinter() {

						@Override
						public void print(long percent, long fileSize) {
							if (isSend(DownloadManager.DownloadState.DOWNLOAD, percent, fileSize, getURL(), getDestPath())) {
								// Whole percent for the UI: 512000 of 2048000 gives 25.
								stateChange(SyncTask.State.START, (int) ((percent * 100) / fileSize));
							}
						}

					});
					// A failed download counts as an error only when stop() was not called.
					boolean error = !isOk && !isStop;
					// Read before finishing. A delete() that arrives after this read is picked up
					// below as lateDelete.
					boolean deleted = isDelete;
					if (deleted) {
						_delete();
					} else {
						// Only a complete download is encrypted into destPath. The temp file is
						// then removed so the next run takes the finished branch. A partial temp
						// file is kept.
						if (simpleDownloader.getPercent() >= simpleDownloader.getFileSize() && simpleDownloader.getFileSize() > 0) {
							FileUtils.deleteFile(getDestPath());
							FileUtils.createFileFromInputStream(
									encryption(new FileInputStream(tempFilePath)),
									getDestPath());
							FileUtils.deleteFile(tempFilePath);
						}
						if (simpleDownloader.getFileSize() > 0)
							stateChange(error ? SyncTask.State.ERROR : SyncTask.State.STOP, (int) (simpleDownloader.getPercent() * 100 / simpleDownloader.getFileSize()));
						else
							stateChange(error ? SyncTask.State.ERROR : SyncTask.State.STOP, 0);
					}
					boolean lateDelete;
					// Sharing this lock with delete() means a delete request is handled once.
					// Either delete() sees isFinished and deletes by itself, or this block sees
					// the isDelete it set.
					synchronized (this) {
						isFinished = true;
						lateDelete = isDelete && !deleted;
					}
					if (lateDelete) {
						_delete();
					}

				}
			}
			return isOk;
		}

		boolean isDelete = false;
		boolean isFinished = false;

		@Override
		public void delete() {
			boolean deferred = false;
			synchronized (this) {
				if (simpleDownloader != null && !isFinished) {
					isDelete = true;
					deferred = true;
				}
			}
			if (deferred) {
				simpleDownloader.stop();
			} else {
				_delete();
			}
		}

		/**
		 * Removes both the temp file and the destination file, then reports INVALID.
		 */
		private void _delete() {
			if (param.containsKey(URL) && param.containsKey(DESTPATH)) {
				FileUtils.deleteFile(getDestPath() + suffix);
				FileUtils.deleteFile(getDestPath());
			}
			stateChange(SyncTask.State.INVALID, 0);
		}

		boolean isStop = false;
		@Override
		public void stop() {
			if (simpleDownloader != null) {
				isStop = true;
				simpleDownloader.stop();
			}
		}
	}

}
