/*
 * Runs downloads for bound clients and sends their progress back to them through Android
 * Messengers. Clients send MSG_REGISTER_CLIENT with a replyTo Messenger, then command messages
 * whose obj is a Bundle carrying "url" and "destPath" (or "interval"). IncomingHandler turns these
 * into calls on a SimpleDownloadManager created in onCreate, passing the service itself as the
 * state listener. The manager calls updateState, which throttles updates through isSend, keyed by
 * url plus destPath. Updates that pass are broadcast as Bundles to every registered client, and
 * the service stops itself once no download is running.
 */
package com.valteza.comm.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.valteza.comm.net.DownloadManager;
import com.valteza.comm.net.imp.SimpleDownloadManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 独立的下载service服务
 */
public class DownloadService extends Service implements DownloadManager.DownloadStateListener {
    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Clients added by MSG_REGISTER_CLIENT; ArrayList allows duplicates, so registering the same
     * Messenger twice delivers each update twice, and each unregister removes one occurrence.
     */
    ArrayList<Messenger> mClients = new ArrayList<Messenger>();

    /**
     * The binder of this Messenger is what onBind returns, so client Messages are delivered to
     * IncomingHandler.handleMessage on the thread whose looper the Handler was created with.
     */
    final Messenger mMessenger = new Messenger(new IncomingHandler());
    public static final int MSG_REGISTER_CLIENT = 1;
    public static final int MSG_UNREGISTER_CLIENT = 2;
    public static final int MSG_DOWNLOAD = 3;
    public static final int MSG_STOP_DOWNLOAD = 4;
    public static final int MSG_STOP_ALL_DOWNLOAD = 5;
    public static final int MSG_SET_UPDATE_INTERVAL = 6;
    SimpleDownloadManager downloadManager;

    @Override
    public IBinder onBind(Intent intent) {
        logger.debug("onBind()绑定服务");
        return mMessenger.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        logger.debug("onUnbind()解绑服务");
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        logger.debug("onRebind()绑定服务");
        super.onRebind(intent);
    }

    @Override
    public void onCreate() {
        logger.debug("onCreate()创建下载服务");
        super.onCreate();
        // The manager exists only after onCreate, so every handler case and onDestroy depend on it
        // being non-null.
        downloadManager = new SimpleDownloadManager(3);
    }

    @Override
    public void onDestroy() {
        // Full teardown happens only when nothing is downloading; otherwise the running downloads
        // are stopped and this returns without calling shutdown or super.onDestroy.
        if (downloadManager.getDownloadingCount() == 0) {
            downloadManager.shutdown();
            super.onDestroy();
            logger.debug("onDestroy()销毁下载服务");
        } else {
            downloadManager.stopAllDownload();
        }
    }

    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            logger.debug("handleMessage msg.what=" + msg.what);
            switch (msg.what) {
                case MSG_REGISTER_CLIENT:
                    mClients.add(msg.replyTo);
                    break;
                case MSG_UNREGISTER_CLIENT:
                    mClients.remove(msg.replyTo);
                    break;
                case MSG_DOWNLOAD:// 下载命令
                    // A message whose obj is null or not a Bundle is dropped without any reply;
                    // missing keys reach the manager as null strings.
                    if (msg.obj != null) {
                        if (msg.obj instanceof Bundle) {
                            Bundle bundle = (Bundle) msg.obj;
                            // Passing DownloadService.this makes updateState the progress callback
                            // for this download.
                            downloadManager.download(bundle.getString("url"),
                                    bundle.getString("destPath"), DownloadService.this);
                        }
                    }
                    break;
                case MSG_STOP_DOWNLOAD:// 停止下载命令
                    if (msg.obj != null) {
                        if (msg.obj instanceof Bundle) {
                            Bundle bundle = (Bundle) msg.obj;
                            downloadManager.stopDownload(bundle.getString("url"),
                                    bundle.getString("destPath"));
                        }
                    }
                    break;
                case MSG_STOP_ALL_DOWNLOAD:// 停止全部下载命令
                    downloadManager.stopAllDownload();
                    break;
                case MSG_SET_UPDATE_INTERVAL:// 设置更新间隔
                {
                    if (msg.obj != null) {
                        if (msg.obj instanceof Bundle) {
                            Bundle bundle = (Bundle) msg.obj;
                            // Bundle.getInt returns 0 when "interval" is absent, which makes any
                            // byte of progress beyond the last sent value pass isSend.
                            interval = bundle.getInt("interval");
                        }
                    }
                    break;
                }
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * 更新间隔大小(字节)，达到这个进度再发送
     */
    private int interval = 200 * 1024;
    /**
     * Maps "url:destPath" to the byte count recorded at the last sent update; entries are only
     * ever added or overwritten, never removed.
     */
    private Map<String, Long> lastSendTime = new HashMap<String, Long>();

    /**
     * The first call for a key always sends and records 0. Later calls send, and record the new
     * count, only when progress grew by more than interval, equals total, or the state is STOP or
     * PAUSE. Example with interval 204800 and last value 0: percent 204800 gives a difference that
     * is not greater, so nothing is sent; 204801 sends and becomes the new last value.
     */
    private boolean isSend(DownloadManager.DownloadState state, long percent, long total, String url, String destPath) {
        String key = url + ":" + destPath;
        boolean send;
        if (!lastSendTime.containsKey(key)) {
            lastSendTime.put(key, (long) 0);
            send = true;
        } else {
            long lastTime = lastSendTime.get(url + ":" + destPath);
            if ((percent - lastTime) > interval || percent == total || state == DownloadManager.DownloadState.STOP
                    || state == DownloadManager.DownloadState.PAUSE) {
                lastSendTime.put(key, percent);
                send = true;
            } else {
                send = false;
            }
        }
        return send;
    }


    @Override
    public void updateState(DownloadManager.DownloadState state, long percent, long total, String url, String destPath) {
        // 在这里需要过滤一下
        if (isSend(state, percent, total, url, destPath)) {
            // A total of 0 means the size is unknown, so the percentage is skipped to avoid
            // dividing by zero; for example, 512 of 2048 logs 25%.
            if (total != 0)
                logger.debug("下载进度:" + percent + "/" + total + "(" + (100 * percent / total) + "%)URL:"
                        + url);
            else
                logger.debug("下载进度:" + percent + "/" + total + "URL:" + url);
            // Clients read these keys: "percent" holds the byte count, "fileSize" the total, and
            // "downloadState" the numeric value of the state.
            Bundle b = new Bundle();
            b.putString("url", url);
            b.putString("destPath", destPath);
            b.putLong("percent", percent);
            b.putLong("fileSize", total);
            b.putInt("downloadState", state.getValue());
            // Walking backwards lets remove(i) drop a client whose send failed without skipping
            // the next one.
            for (int i = mClients.size() - 1; i >= 0; i--) {
                try {
                    // Each message has what 0 and the same Bundle instance as obj.
                    mClients.get(i).send(Message.obtain(null, 0, b));
                } catch (RemoteException e) {
                    mClients.remove(i);
                }
            }
            // The self-stop check runs only when an update passes the filter.
            if (downloadManager.getDownloadingCount() == 0)
                stopSelf();
        }
    }
}
