/*
 * Downloads one URL into a local file over HttpURLConnection and resumes from the file's current
 * length by sending a Range header. download() opens the file and requests the remaining bytes. It
 * reads Content-Range to learn the total size and start offset, then copies the body in 8 KB
 * chunks until the stream ends or stop() clears the run flag. fileSize and percent are readable
 * through the getters while a call runs. Once run is false, every later download call returns
 * false at once.
 */
package com.valteza.comm.net.imp;

import com.valteza.comm.net.Downloader;
import com.valteza.comm.util.IO;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpleDownloader implements Downloader {

	public SimpleDownloader(String url, String destPath){
		this.url = url;
		this.destPath = destPath;
	}
	private Logger logger = LoggerFactory.getLogger(getClass());
	
	private String url = "";
	private String destPath = "";
	private long fileSize = 0;
	/**
	 * Byte count already written or to start from, not a percentage.
	 */
	private long percent = 0;
	/**
	 * Cleared by stop() and by the checks inside download; nothing sets it back to true.
	 */
	private boolean run = true;

	public boolean download() {
		return download(null);
	}
	
	public boolean download(StatePrinter printer) {
		if(!run)return false;
		boolean result = false;
		logger.debug("准备下载,URL:"+url+";DestPath:"+destPath);
		RandomAccessFile raf = null;
		HttpURLConnection connection = null;
		InputStream ips = null;
		byte[] buffer = new byte[8192];
		try {
			File file = new File(destPath);
			if(!file.exists() && file.getParentFile() != null){
				if(file.getParentFile().exists()){
					if(!file.getParentFile().isDirectory()){
						return false;
					}
				}else{
					file.getParentFile().mkdirs();
				}
			}
			// Mode "rwd" writes file content synchronously; percent starts at the existing length,
			// so a partial file from an earlier run is continued.
			raf = new RandomAccessFile(destPath, "rwd");
			percent = raf.length();
			
			String _url = urlEncoder(url);
			URL u = new URL(_url);
			connection = (HttpURLConnection) u.openConnection();
			// A Range header is sent only when some bytes already exist, so a fresh download asks
			// for the whole body.
			if(percent > 0){//读到上次的地方
				connection.setRequestProperty("Range", "bytes="+percent+"-");
			}
			int responseCode = connection.getResponseCode();
			// Accepts both 200 (full body) and 206 (partial content).
			if(responseCode>=200 && responseCode<=206){
				String contentRange = connection.getHeaderField("Content-Range");
				// With no Content-Range the body starts at byte 0. If its length equals the bytes
				// already on disk, run is cleared, the loop is skipped and false is returned.
				// Otherwise percent is reset to 0 so the seek rewrites the file from the start.
				if(contentRange == null || "".equals(contentRange)){//服务器不支持断点下载(传回来的是其实位置为0)
					fileSize = connection.getContentLength();//所有长度
					if(connection.getContentLength() == percent){//上次下载出现异常,但服务器文件没变时相等
						run = false;
					}else{
						percent = 0;
					}
				}else{
					// Example: "bytes 1000-4999/5000" becomes "1000-4999/5000", giving fileSize
					// 5000 from after the slash and percent 1000 from before the dash.
					contentRange = contentRange.replace("bytes ", "");
					try{
						int index = contentRange.indexOf("/");
						if(index > 0){
							fileSize = Integer.parseInt(contentRange.substring(index+1));
							index = contentRange.indexOf("-");
							percent = Integer.parseInt(contentRange.substring(0, index));
						}
					}catch(Exception e){//不识别的Content-Range
						run = false;
					}
				}
				if(run){
					logger.debug("开始下载,URL:"+url+";DestPath:"+destPath);
				}
				if(printer != null)printer.print(percent, fileSize);
				// Writing at percent places the received range at its own offset in the file.
				raf.seek(percent);
				ips = connection.getInputStream();
				while(run){
					int l = ips.read(buffer);
					if(l == -1){
						logger.debug("下载ok,URL:"+url+";DestPath:"+destPath);
						result = true;
						break;
					}
					raf.write(buffer, 0, l);
					percent += l;
					// The check on zero avoids dividing by zero when the size is unknown; 2500 of
					// 5000 logs 50%.
					if(fileSize != 0){
						logger.debug("下载进度:"+percent+"/"+fileSize+"("+(percent*100/fileSize)+"%)"+"URL:"+url);
					}else{
						logger.debug("下载进度:"+percent+"/"+fileSize+"URL:"+url);
					}
					if(printer != null)printer.print(percent, fileSize);
				}
				if(!run){
					logger.debug("停止下载,URL:"+url+";DestPath:"+destPath);
				}
				return result;
			}else{
				// The result stays false; a second connection without Range is opened only to
				// record the full content length in fileSize.
				logger.debug("ResponseCode不在200~206之间,ResponseCode为"+responseCode+",无法下载");
				connection.disconnect();
				connection = (HttpURLConnection) u.openConnection();
				fileSize = connection.getContentLength();
			}
		} catch (MalformedURLException e) {
			logger.debug("下载失败,url错误,URL:"+url+";DestPath:"+destPath);
			e.printStackTrace();
		} catch (IOException e) {
			logger.debug("下载失败,io异常,URL:"+url+";DestPath:"+destPath);
			e.printStackTrace();
		} finally {
			// Runs on every exit, including the early returns, so the file, stream and connection
			// are released.
			IO.close(raf);
			IO.close(ips);
			if(connection != null)connection.disconnect();
		}
		return result;
	}

	public long getFileSize() {
		return fileSize;
	}

	public long getPercent() {
		return percent;
	}

	/**
	 * The loop tests run before each read, so the download stops after the current chunk and
	 * returns false.
	 */
	public void stop() {
		run = false;
	}
	
	/**
	 * Rebuilds the URL through the multi-argument URI constructor so that illegal or non-ASCII
	 * characters in path and query are percent-encoded; the fragment is dropped. Null or empty
	 * input gives "", and a parse failure returns the input unchanged.
	 */
	private String urlEncoder(String url) {
		if(url == null || "".equals(url))return "";
		String _url = url;
		try {
			URL u = new URL(url);
			URI uri;
			uri = new URI(u.getProtocol(), u.getAuthority(), u.getPath(), u.getQuery(), null);
			_url = uri.toASCIIString();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		return _url;
		
	}

}
