/*
 * Queues AppGroupBean entries and starts a cloud app search for the head entry whenever no search
 * is running and the download preference or Wi-Fi state allows it. enqueue skips beans already
 * listed, appends the rest and calls processQueue. processQueue sets the downloading flag and
 * hands the head bean, with an AppSearchHandler bound to this queue, to the cloud agent's app
 * search. Connectivity broadcasts that report a connected network also call processQueue. The
 * static accessors let outside code holding the queue clear the flag, edit the list and trigger
 * processing again.
 */
package com.zenlavia.Ads.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.zenlavia.CloudService.ZenlaviaCloudAgent;
import com.zenlavia.CloudService.Bean.AppGroupBean;

import java.util.ArrayList;
import java.util.List;

import org.zenlavia.Bundle.BundleControl;
import org.zenlavia.Bundle.OSGIServiceAgent;
import org.osgi.framework.BundleContext;
import org.synebex.advert.AppInstallListener;
import org.synebex.advert.AppSearchHandler;
import org.synebex.advert.PrefsUtils;

/**
 * 安装下载队列管理
 */
public class ApkInstallQueue extends BroadcastReceiver {
    /**
     * Pending beans in arrival order, and the lock for every list access in this class.
     * processQueue reads the head without removing it, so the head stays listed, and is still
     * matched by containsBean, until code outside this class removes it through getBeanQueue.
     */
    private List<AppGroupBean> beanQueue = new ArrayList<>();
    private Context context;
    /**
     * startSearch sets this to true and nothing in this class clears it, so processQueue returns
     * early until setDownloading(queue, false) is called.
     */
    private boolean downloading = false;
    private AppInstallListener callback;
    private OSGIServiceAgent<BundleControl> agent = null;
    private BundleContext bcontext = null;

    public ApkInstallQueue(BundleContext context, AppInstallListener callback) {
        this.context = context.getAndroidContext();
        this.callback = callback;
        this.bcontext = context;
        agent = new OSGIServiceAgent<BundleControl>(context, BundleControl.class);

    }

    /**
     * These static accessors take the queue as a parameter and expose its private state to any
     * caller holding the instance, such as the AppSearchHandler that startSearch builds with this
     * queue.
     */
    public static OSGIServiceAgent<BundleControl> getAgent(ApkInstallQueue queue) {
        return queue.agent;
    }

    public static void setDownloading(ApkInstallQueue queue, boolean downloading) {
        queue.downloading = downloading;
    }

    public static BundleContext getBundleContext(ApkInstallQueue queue) {
        return queue.bcontext;
    }

    public static List<AppGroupBean> getBeanQueue(ApkInstallQueue queue) {
        return queue.beanQueue;
    }

    public static void triggerQueue(ApkInstallQueue queue) {
        queue.processQueue();
    }

    /**
     * 开始查找
     */
    private void startSearch(Context context, AppGroupBean bean, AppInstallListener callback) {
        // The flag is raised before the search starts, so a later processQueue returns early
        // instead of starting a second search.
        downloading = true;
        ZenlaviaCloudAgent.getInstance(bcontext).getAppSearch().search(bean, new AppSearchHandler(ApkInstallQueue.this, bean, context, callback));
    }

    /**
     * 处理下载队列
     */
    private void processQueue() {
        // This passes when the downloadwifi preference is true, which is also the value used when
        // it is unset, or when Wi-Fi reports enabled. For example, with the preference false and
        // Wi-Fi disabled, the queue pauses until a later call.
        if (PrefsUtils.getPreferences(null).getBoolean("downloadwifi", true) || isWifiEnabled()) {
            if (downloading) {
                Log.d("ApkInstallQueue", "有下载任务");
                return;
            }

            Log.d("ApkInstallQueue", "没有其他下载任务");


            synchronized (beanQueue) {
                if (beanQueue.size() > 0) {
                    final AppGroupBean bean = beanQueue.get(0);
                    startSearch(context, bean, callback);
                }
            }

        } else {
            Log.d("ApkInstallQueue", "未开启wifi暂停下载队列");
            return;
        }
    }

    /**
     * 检查wifi状态
     */
    private boolean isWifiEnabled() {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        // Only WIFI_STATE_ENABLED counts; the enabling, disabling, disabled and unknown states all
        // return false. This checks the radio state, not whether a network is connected.
        switch (wifiManager.getWifiState()) {
            case WifiManager.WIFI_STATE_ENABLED:
                return true;
            case WifiManager.WIFI_STATE_ENABLING:
                return false;
            case WifiManager.WIFI_STATE_DISABLING:
                return false;
            case WifiManager.WIFI_STATE_DISABLED:
                return false;
            default:
                return false;
        }
    }

    /**
     * 加入下载队列
     */
    public void enqueue(AppGroupBean bean) {
        if (containsBean(bean)) {
            Log.d("ApkInstallQueue", "已存在bean");
            return;
        }

        synchronized (beanQueue) {
            beanQueue.add(bean);
        }
        processQueue();
    }

    /**
     * 列表是否包含
     */
    protected boolean containsBean(AppGroupBean bean) {
        synchronized (beanQueue) {
            for (int i = 0; i < beanQueue.size(); i++) {
                AppGroupBean bean1 = beanQueue.get(i);
                if (bean1.getAppid().equals(bean.getAppid()) && bean1.getGroupid().equals(bean.getGroupid())) {
                    return true;
                }
            }

            return false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only connectivity-change broadcasts are handled. The network info comes from the intent
        // extra, and a null extra is ignored.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            ConnectivityManager connectionManager = (ConnectivityManager) this.context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = (NetworkInfo) intent
                    .getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            if (null != networkInfo) {
                Log.e("H3c", "info.getTypeName()" + networkInfo.getTypeName());
                Log.e("H3c", "getSubtypeName()" + networkInfo.getSubtypeName());
                Log.e("H3c", "getState()" + networkInfo.getState());
                Log.e("H3c", "getDetailedState()"
                        + networkInfo.getDetailedState().name());
                Log.e("H3c", "getDetailedState()" + networkInfo.getExtraInfo());
                Log.e("H3c", "getType()" + networkInfo.getType());
                // A network of any type reaching CONNECTED retries the queue, and processQueue
                // still applies its own preference and Wi-Fi check.
                if (NetworkInfo.State.CONNECTED == networkInfo.getState()) {
                    processQueue();
                } else {
                    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        // Wi-Fi 断开时不做处理
                        if (NetworkInfo.State.DISCONNECTING == networkInfo.getState()) {
                        }
                    }

                }
            }
        }
    }
}
