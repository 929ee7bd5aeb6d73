/*
 * Turns the download progress callbacks inherited from DownloadService into database updates, a
 * completion broadcast and one progress notification per download. updateState always calls the
 * parent first, then isSend throttles calls per url:destPath key. A call that passes is packed
 * into a Bundle for MyHandler, which writes the row and may broadcast, and is also drawn into the
 * notification. Every map here is keyed by that same url:destPath string, and the notification id
 * is the matching Download row's _id, looked up once per key.
 */
package com.valteza.comm.test.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.j256.ormlite.dao.Dao;
import com.valteza.comm.R;
import com.valteza.comm.net.DownloadManager;
import com.valteza.comm.net.DownloadManager.DownloadState;
import com.valteza.comm.service.DownloadService;
import com.valteza.comm.test.DownloadActivity;
import com.valteza.comm.test.db.bean.Download;
import com.valteza.comm.test.db.help.DownloadDB;
import com.valteza.comm.util.FileUtils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ValtezaDownloadService extends DownloadService {
    
    /**
     * Sent by MyHandler with "url" and "destPath" extras when a download stops with percent equal
     * to a positive fileSize.
     */
    public static final String BROADCAST_DOWNLOADED_ACTION = "com.valteza.comm.test.service.ValtezaDownloadService.downloaded.action";
    
    /**
     * Built with the no-argument Handler constructor during field initialisation, so its messages
     * run on the looper of the thread that constructs the service, not on the thread calling
     * updateState.
     */
    private Handler handler = new MyHandler(this);
    /**
     * Throttle step that isSend compares against percent: 200 * 1024 = 204800.
     */
    private int interval = 200 * 1024;
    /**
     * Per url:destPath key, the percent recorded the last time isSend let a call through.
     */
    private Map<String,Long> lastSendTime = new HashMap<String,Long>();

    NotificationManager mNM;
    Map<String,RemoteViews> remoteViewsMap = new HashMap<String,RemoteViews>();
    Map<String,Notification> notificationMap = new HashMap<String,Notification>();
    Map<String,Integer> notifyId = new HashMap<String,Integer>();
    
    public void onCreate() {
        super.onCreate();
        
        mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
    };
    
  
    static class MyHandler extends Handler {
        
        Context context;
        
        private DownloadDB downloadDB;
        public MyHandler(Context context){
            this.context = context;
        }
        
        @Override
        public void handleMessage(Message msg) {

            Bundle data = (Bundle)msg.obj;

            Download download = new Download();
            download.url = data.getString("url");
            download.destPath = data.getString("destPath");
            // Size and progress are set only for a positive fileSize, which also avoids a divide
            // by zero. For example, percent 512000 of fileSize 1024000 gives progress 50.
            if(data.getLong("fileSize")>0){
                download.fileSize = data.getLong("fileSize");
                download.progress = (int)(data.getLong("percent") * 100 / data.getLong("fileSize"));
            }
            download.state = data.getInt("downloadState");
            
            // A DownloadDB is opened and closed around each message, so no connection is held
            // between updates.
            downloadDB = new DownloadDB(context);
            
            downloadDB.updateForDB(download);

            downloadDB.close();
            
            downloadDB = null;
            
            // A stop before the end, or a stop with unknown size, sends no broadcast.
            if(  DownloadState.STOP.getValue() == download.state
               && data.getLong("fileSize") == data.getLong("percent")
               && data.getLong("fileSize")>0){
                Intent intent0 = new Intent(BROADCAST_DOWNLOADED_ACTION);
                intent0.putExtra("url", data.getString("url"));
                intent0.putExtra("destPath", data.getString("destPath"));
                context.sendBroadcast(intent0);
            }
        }
    }
    
    @Override
    public void updateState(DownloadState downloadState, long percent, long fileSize,
            String url, String destPath) {
        super.updateState(downloadState, percent, fileSize, url, destPath);
        if(!isSend(downloadState, percent, fileSize, url, destPath)){
            return;
        }
        
        Bundle data = new Bundle();
        data.putString("url", url);
        data.putString("destPath", destPath);
        data.putLong("percent", percent);
        data.putLong("fileSize", fileSize);
        data.putInt("downloadState", downloadState.getValue());
        
        handler.sendMessage(handler.obtainMessage(0, data));
        
        showNotification(downloadState, percent, fileSize, url, destPath);
        
    }
    
    /**
     * The first call for a key passes and records 0. A later call passes when percent is more than
     * interval past the recorded value, equals fileSize, or comes with STOP or PAUSE, and it then
     * records percent. For example, after the first call, 150000 is dropped and 210000 passes.
     */
    private  boolean isSend(DownloadState downloadState, long percent, long fileSize,
            String url, String destPath){
        String key = new StringBuilder(String.valueOf(url)).append(":").append(destPath).toString();
        
        if(!lastSendTime.containsKey(key)){
            lastSendTime.put(key, 0l);
            
            return true;
        }else if((percent - lastSendTime.get(new StringBuilder(String.valueOf(url)).append(":").append(destPath).toString()))>interval 
                || percent == fileSize
                || downloadState == DownloadManager.DownloadState.STOP
                || downloadState == DownloadManager.DownloadState.PAUSE){
            
            lastSendTime.put(key, percent);
            
            return true;
        }
        
        return false;
    }
    
    
    
    @SuppressLint("NewApi")
    private void showNotification(DownloadState downloadState, long percent, long fileSize,
            String url, String destPath) {
        
        // The first call for a key builds and caches the RemoteViews and Notification. Later calls
        // change the cached views and post the cached Notification again under the same id, which
        // replaces the one shown.
        String key = getKey(url, destPath);
        
        RemoteViews remotView = remoteViewsMap.get(key);
        if(null == remotView){
            remotView = new RemoteViews(getPackageName(), R.layout.custom_notification);

            remotView.setTextViewText(R.id.textView1, FileUtils.removeParam(FileUtils.getFileName(url)));
            // The bar runs from 0 to 100. For example, percent 300 of fileSize 1200 shows 25, and
            // fileSize 0 shows 0.
            remotView.setProgressBar(R.id.progressBar1, 100, fileSize==0?0:(int)(percent * 100 / fileSize), false);
            
            Intent intent = new Intent(this, DownloadActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            
            Notification notification = new Notification.Builder(this)
                    .setContentTitle("URL").setContent(remotView)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentIntent(PendingIntent.getActivity(this, 0, intent, 0)).build();
            
            mNM.notify(getNotifyId(url, destPath), notification);
            
            remoteViewsMap.put(key, remotView);
            notificationMap.put(key, notification);
            
        }else{
            remotView.setTextViewText(R.id.textView1, FileUtils.removeParam(FileUtils.getFileName(url)));
            remotView.setProgressBar(R.id.progressBar1, 100, fileSize==0?0:(int)(percent * 100 / fileSize), false);
            mNM.notify(getNotifyId(url, destPath), notificationMap.get(key));
        }
        
    }
    
    /**
     * Whatever the first lookup returns for a key, -1 included, is reused for as long as the
     * service lives.
     */
    private int getNotifyId(String url, String destPath){
        String key = getKey(url, destPath);
        
        if(!notifyId.containsKey(key)){
            notifyId.put(key, _getNotifyId(url, destPath));
        }
        
        return notifyId.get(key);
    }
    
    /**
     * Returns the _id of the first row matching url and destPath. It returns -1 when no row
     * matches or the query throws, and finally closes the DB on every path.
     */
    private int _getNotifyId(String url, String destPath){
        
        DownloadDB downloadDB = new DownloadDB(this);
        
        try {
            Dao<Download,String> downloadDao = downloadDB.getDao(Download.class);
            
            Download whereObj = new Download();
            whereObj.url = url;
            whereObj.destPath = destPath;
            
            List<Download> downloads = downloadDao.queryForMatching(whereObj);
            
            if(downloads.size() > 0){
                return downloads.get(0)._id;
            }
            
        } catch (SQLException e) {
            e.printStackTrace();
        }finally{
            downloadDB.close();
        }
        
        return -1;
    }
    
    /**
     * String.valueOf and append turn a null url or destPath into "null", so a null still gives a
     * key.
     */
    private String getKey(String url, String destPath){
        return new StringBuilder(String.valueOf(url)).append(":").append(destPath).toString();
    }
}
