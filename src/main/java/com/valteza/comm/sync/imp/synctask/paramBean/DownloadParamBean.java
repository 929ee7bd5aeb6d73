/*
 * Describes a file download by a url and a destination path, stored under "url" and "destPath",
 * and builds a SyncTask whose call runs that download. Progress from the downloader is throttled
 * and reported as START with a percentage. When the download returns, the task reports ERROR or
 * STOP, or, if a delete was requested in the meantime, it removes the destination file and reports
 * INVALID. stop and delete only set flags and stop the running downloader, so call decides the
 * final state after download returns.
 */
package com.valteza.comm.sync.imp.synctask.paramBean;

import com.valteza.comm.net.DownloadManager;
import com.valteza.comm.net.Downloader;
import com.valteza.comm.net.imp.SimpleDownloader;
import com.valteza.comm.sync.SyncTask;
import com.valteza.comm.sync.imp.synctask.ParamBean;
import com.valteza.comm.sync.imp.synctask.SimpleSyncTask;
import com.valteza.comm.util.FileUtils;

import java.util.HashMap;
import java.util.Map;

public class DownloadParamBean extends ParamBean {

    /**
     * These key names appear in toString output, and call needs both of them present before it
     * starts a download.
     */
    private static String URL = "url";
    private static String DESTPATH = "destPath";
    
    public DownloadParamBean() {
    }
    
    public DownloadParamBean(String url, String destPath) {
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
        // The callable reads param live through getURL and getDestPath, so changes made to this
        // bean after the task is built affect a later call.
        return new SimpleSyncTask<Boolean>(new SimpleSyncTask.SimpleCallable<Boolean>() {
            
            SimpleDownloader simpleDownloader;
            // Minimum growth of the downloaded amount between two progress reports, which is
            // 204800 in the same units as fileSize.
            private int interval = 200 * 1024; // 200K
            // Holds, for each url:destPath key, the percent value recorded at that key's last sent
            // report.
            private Map<String, Long> lastSendTime = new HashMap<String, Long>();

            /** @return 是否需要发送下载信息*/
            private boolean isSend(DownloadManager.DownloadState downloadState, long percent,
                    long fileSize, String url, String destPath) {
                String key = url + ":" + destPath;
                // The first call for a key always reports but records 0 rather than the current
                // value, so the next report follows once percent passes 204800.
                if(!lastSendTime.containsKey(key)) {
                    lastSendTime.put(key, 0L);
                    return true;
                }
                
                // 判断间隔，没有达到间隔且没有出现特殊状态(停止，暂停等)，就不发
                if(percent - lastSendTime.get(key) > interval
                        || percent == fileSize
                        || downloadState == DownloadManager.DownloadState.STOP
                        || downloadState == DownloadManager.DownloadState.PAUSE) {
                    // Example: if the last recorded value is 0 and percent is 204801, the
                    // difference is over 204800, so it reports and records 204801; percent equal
                    // to fileSize always reports.
                    lastSendTime.put(key, percent);
                    return true;
                } else {
                    return false;
                }
            }
            
            @Override
            public Boolean call() throws Exception {
                boolean isOk = false;
                // Without both keys, no download runs, no state is reported and the result is
                // false.
                if(param.containsKey(URL) && param.containsKey(DESTPATH)) {
                    simpleDownloader = new SimpleDownloader(getURL(), getDestPath());
                    isOk = simpleDownloader.download(new Downloader.StatePrinter() {
                        @Override
                        public void print(long percent, long fileSize) {
                            if(isSend(DownloadManager.DownloadState.DOWNLOAD, percent, fileSize, getURL(), getDestPath())) {
                                // Progress is sent as an integer percent; for example, 512000 of
                                // 1024000 gives 50.
                                stateChange(SyncTask.State.START, (int)(percent * 100 / fileSize));
                            }
                        }
                    });

                    // A run that failed without being stopped counts as an error; a stopped run
                    // reports STOP even though download returned false.
                    boolean error = (isOk || isStop) ? false : true;
                    // A pending delete overrides the ERROR/STOP report: the file is removed and
                    // only INVALID is sent.
                    if(isDelete) { // 删除时要做的事
                        _delete();
                    } else if(simpleDownloader.getFileSize() > 0) { // 正常下载时要做的事
                        stateChange(error ? SyncTask.State.ERROR : SyncTask.State.STOP, (int)(simpleDownloader.getPercent() * 100 / simpleDownloader.getFileSize()));
                    } else {
                        stateChange(error ? SyncTask.State.ERROR : SyncTask.State.STOP, 0);
                    }
                }
                return isOk;
            }

            // Set by delete while a download runs and read by call after download returns.
            boolean isDelete = false;
            /** 删除*/
            @Override
            public void delete() {
                // Once call has created a downloader, delete only sets the flag and stops it, and
                // call's check after download returns does the removal; before any download
                // starts, the file is removed at once.
                if(simpleDownloader != null) {
                    isDelete = true;
                    simpleDownloader.stop();
                } else {
                    _delete();
                }
            }

            private void _delete() {
                // The file is removed only when both keys are present, but INVALID is reported
                // either way.
                if(param.containsKey(URL) && param.containsKey(DESTPATH)) {
                    FileUtils.deleteFile(getDestPath());
                }

                stateChange(SyncTask.State.INVALID, 0);
            }
            
            boolean isStop = false;
            @Override
            public void stop() {
                // Before a download starts, stop does nothing, so a later call still downloads.
                if(simpleDownloader != null) {
                    isStop = true;
                    simpleDownloader.stop();
                }
            }
        });
    }
}
