package com.zenlavia.CloudService.Download;

import com.zenlavia.CloudService.Bean.AppGroupBean;

/**
 * 查询下载地址
 */
public interface AppURL {
    void getdownloadUrl(AppGroupBean appGroupBean, AppURLCallBack callBack);

    void getdownloadUrl(String appName, AppURLCallBack callBack);

    void getdownloadUrlNolyAppid(String appid, AppURLCallBack callBack);
}
