package org.synebex.advert;

import android.content.Context;

import com.zenlavia.Ads.manager.ApkInstallQueue;
import com.zenlavia.CloudService.ZenlaviaCloudAgent;
import com.zenlavia.CloudService.Bean.AppGroupBean;
import com.zenlavia.CloudService.Model.AppModel;
import com.zenlavia.CloudService.Model.AppQueryModel;
import com.zenlavia.CloudService.SearchApp.AppSearchCallBack;

import java.io.IOException;

public class AppSearchHandler implements AppSearchCallBack {
    final ApkInstallQueue queue;
    private final AppGroupBean bean;
    private final Context context;
    private final AppInstallListener callback;

    /**
     * 构造方法
     *
     * @param queue 调用此回调的队列
     * @param bean 查询bean
     * @param context 上下文
     * @param callback 回调
     */
    public AppSearchHandler(final ApkInstallQueue queue, final AppGroupBean bean, final Context context, final AppInstallListener callback) {
        this.queue = queue;
        this.bean = bean;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onFailure(int status, String msg) {
        ApkInstallQueue.setDownloading(this.queue, false);
        ApkInstallQueue.getBeanQueue(this.queue).remove(this.bean);

        this.callback.onFailure(status, msg);

        ApkInstallQueue.triggerQueue(this.queue);
    }

    @Override
    public void onSuccess(int arg0, AppQueryModel<AppModel> appQueryModel) {
        try {
            ZenlaviaCloudAgent.getInstance(null).getAppDownload()
                    .download(appQueryModel.getData().get(0), this.bean, this.context, new AppDownloadHandler(this, this.bean, this.callback));
        } catch (IOException | IndexOutOfBoundsException e) {
            e.printStackTrace();
            ApkInstallQueue.setDownloading(this.queue, false);
            ApkInstallQueue.getBeanQueue(this.queue).remove(this.bean);

            this.callback.onFailure(404, "IO异常");

            ApkInstallQueue.triggerQueue(this.queue);
        }

    }
}
