package com.zenlavia.CloudService.Download;

import android.content.Context;

import com.zenlavia.CloudService.Bean.AppGroupBean;
import com.zenlavia.CloudService.Model.AppModel;

import java.io.IOException;

/**
 * 下载应用（插件）文件并校验md5
 */
public interface AppDownload {
    void download(AppModel appModel, Context context, AppDownloadCallBack callBack) throws IOException;

    void download(AppModel appModel, AppGroupBean groupBean, Context context, AppDownloadCallBack callBack) throws IOException;

    void download(String appid, Context context, AppDownloadCallBack callBack) throws IOException;
}
