package org.synebex.advert;

import com.zenlavia.Ads.manager.ApkInstallQueue;
import com.zenlavia.CloudService.Bean.AppGroupBean;

import org.zenlavia.Bundle.installCallback;
import org.osgi.framework.Bundle;

class UpgradeInstallCallback implements installCallback {
    final AppDownloadHandler downloadHandler;
    private final AppGroupBean bean;
    private final AppInstallListener callback;

    UpgradeInstallCallback(final AppDownloadHandler owner, final AppGroupBean bean, final AppInstallListener callback) {
        this.downloadHandler = owner;
        this.bean = bean;
        this.callback = callback;
    }

    @Override
    public void callback(final int status, final Bundle bundle) {
        switch (status) {
            case 5:
            case 7:
                ApkInstallQueue.setDownloading(this.downloadHandler.searchHandler.queue, false);
                ApkInstallQueue.getBeanQueue(this.downloadHandler.searchHandler.queue).remove(this.bean);
                this.callback.onInstalled(0, bundle);
                ApkInstallQueue.triggerQueue(this.downloadHandler.searchHandler.queue);
                break;
        }
    }
}
