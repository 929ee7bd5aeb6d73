/*
 * Describes a certificate download as a sync-task parameter bean. The url and destination path are
 * stored in the inherited param map, and getSyncTask wraps a callable that performs the download.
 * The callable reports progress through stateChange, throttled per url and path, and ends with
 * ERROR, STOP or, after a delete request, INVALID. stop and delete may arrive while call is
 * running; they set a flag and stop the downloader, and call reads the flags after download
 * returns.
 */
package com.valteza.worklearnbusi.impl;

import com.valteza.comm.net.DownloadManager;
import com.valteza.comm.net.Downloader;
import com.valteza.comm.net.imp.SimpleDownloader;
import com.valteza.comm.sync.SyncTask;
import com.valteza.comm.sync.imp.synctask.ParamBean;
import com.valteza.comm.sync.imp.synctask.SimpleSyncTask;
import com.valteza.comm.util.FileUtils;

import java.util.HashMap;
import java.util.Map;

public class CertificateDownloadParamBean extends ParamBean {
    /**
     * These are the keys in the param map; call and _delete both check that the two keys are
     * present before they use them.
     */
    private static String URL = "url";
    private static String DESTPATH = "destPath";
    /**
     * Needed by getResParamBean, which creates the bean by reflection before parsing the stored
     * param into it.
     */
    public CertificateDownloadParamBean(){
    }

    public CertificateDownloadParamBean(String url, String destPath) {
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

    class MySimpleCallable extends SimpleSyncTask.SimpleCallable<Boolean> {
        SimpleDownloader simpleDownloader;
        
        MySimpleCallable() {
        }
        /**
         * lastSendTime holds the last reported progress value, not a time. A report passes when
         * progress has grown by more than interval (204800) since then. For example, from 100000
         * to 250000 it is suppressed, and at 310000 it is sent and stored.
         */
        private int interval = 200 * 1024;
        private Map<String, Long> lastSendTime = new HashMap<String, Long>();
        private boolean isSend(DownloadManager.DownloadState s, long percent, long max,
                String url, String destPath) {
            boolean r = true;
            // The first report for a url and path pair is always sent, and 0 is stored as its
            // baseline.
            if (!lastSendTime.containsKey(url + ":" + destPath)) {
                lastSendTime.put(url + ":" + destPath, 0L);
                r = true;
            } else {
                long time = lastSendTime.get(url + ":" + destPath);
                // Reaching max, or a STOP or PAUSE state, always reports. The printer below only
                // ever passes DOWNLOAD.
                if (percent - time > interval || percent == max
                        || s == DownloadManager.DownloadState.STOP
                        || s == DownloadManager.DownloadState.PAUSE) {
                    r = true;
                    lastSendTime.put(url + ":" + destPath, percent);
                } else {
                    r = false;
                }
            }
            return r;
        }
        @Override
        public Boolean call() throws Exception {

            if (param.containsKey(URL) && param.containsKey(DESTPATH)) {
                simpleDownloader = new SimpleDownloader(getURL(),
                        getDestPath());
                boolean isOk = simpleDownloader.download(new Downloader.StatePrinter() {
                    @Override
                    public void print(long percent, long max) {
                        if (isSend(DownloadManager.DownloadState.DOWNLOAD, percent, max,
                                getURL(), getDestPath())) {
                            // Progress is scaled to 0–100; 512000 of 1024000 gives 50.
                            stateChange(SyncTask.State.START, (int) ((percent * 100) / max));
                        }
                    }

                });
                
                // The task counts as an error only when the download failed and was not stopped on
                // request, so a user stop ends in STOP rather than ERROR.
                boolean isError = true;
                if (isOk) {
                    isError = false;
                }
                if (isStop) {
                    isError = false;
                }

                // After a delete request made during the download, the partial file is removed and
                // the state becomes INVALID instead of a final status.
                if(isDelete){
                    _delete();
                }else{//不需要删除
                    // The file-size check keeps the percentage division from dividing by zero when
                    // the size is unknown.
                    if (simpleDownloader.getFileSize() > 0) {
                        stateChange(
                                isError ? SyncTask.State.ERROR : SyncTask.State.STOP,
                                        (int) (simpleDownloader.getPercent() * 100 / simpleDownloader
                                                .getFileSize()));
                    } else {
                        stateChange(isError ? SyncTask.State.ERROR : SyncTask.State.STOP, 0);
                    }
                }
                return isOk;
            }
            return false;
        }
        boolean isDelete = false;
        @Override
        public void delete() {
            // During a download, this only flags the delete and stops the downloader, leaving the
            // removal to call once download returns; otherwise it deletes at once.
            if (simpleDownloader != null) {
                isDelete = true;
                simpleDownloader.stop();
            } else {
                _delete();
            }
        }
        private void _delete(){
            if (param.containsKey(URL) && param.containsKey(DESTPATH)) {
                FileUtils.deleteFile(getDestPath());
            }
            stateChange(SyncTask.State.INVALID, 0);
        }
        boolean isStop = false;
        @Override
        public void stop() {
            // A stop before the download has started does nothing, because no downloader exists
            // yet.
            if (simpleDownloader != null) {
                isStop = true;
                simpleDownloader.stop();
            }
        }
    }
}
