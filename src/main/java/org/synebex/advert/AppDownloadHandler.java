package org.synebex.advert;

import com.zenlavia.Ads.manager.ApkInstallQueue;
import com.zenlavia.CloudService.Bean.AppGroupBean;
import com.zenlavia.CloudService.Download.AppDownloadCallBack;

import org.zenlavia.Bundle.BundleControl;

class AppDownloadHandler implements AppDownloadCallBack {
    final AppSearchHandler searchHandler;
    private final AppGroupBean bean;
    private final AppInstallListener callback;

    AppDownloadHandler(final AppSearchHandler owner, final AppGroupBean bean, final AppInstallListener callback) {
        this.searchHandler = owner;
        this.bean = bean;
        this.callback = callback;

    }

    @Override
    public boolean onDownLoadSuccess(final int statusCode, final String zip) {
        boolean result = false;
        switch (statusCode) {
            case 0:
                result = true;

                try {
                    if (ApkInstallQueue.getAgent(this.searchHandler.queue).getService() != null) {
                        ApkInstallQueue.getAgent(this.searchHandler.queue).getService()
                                .install(ApkInstallQueue.getBundleContext(this.searchHandler.queue), zip, new NormalInstallCallback(this, this.bean, this.callback), 2, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                result = true;

                try {
                    if (ApkInstallQueue.getAgent(this.searchHandler.queue).getService() != null) {
                        ApkInstallQueue.getAgent(this.searchHandler.queue).getService()
                                .install(ApkInstallQueue.getBundleContext(this.searchHandler.queue), zip, new UpgradeInstallCallback(this, this.bean, this.callback), 2, true);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        return result;
    }

    @Override
    public void onProgress(int type, int status, String msg) {
    }

    @Override
    public void onFailure(int status, String msg) {
        ApkInstallQueue.setDownloading(this.searchHandler.queue, false);
        ApkInstallQueue.getBeanQueue(this.searchHandler.queue).remove(this.bean);

        this.callback.onFailure(status, msg);

        ApkInstallQueue.triggerQueue(this.searchHandler.queue);
    }
}
