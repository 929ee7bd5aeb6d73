package org.synebex.advert;

import android.content.Context;

import com.zenlavia.CloudService.Bean.AppGroupBean;
import com.zenlavia.CloudService.Download.AppURL;
import com.zenlavia.CloudService.Download.AppURLCallBack;

public class AppUrlProvider implements AppURL {
    private JsonParser gson = new JsonParser();

    Context context = null;

    /**
     * 构造方法
     *
     * @param context 上下文
     */
    public AppUrlProvider(Context context) {
        this.context = context;
    }

    /**
     * 按照应用组信息查询下载地址
     */
    @Override
    public void getdownloadUrl(AppGroupBean appGroupBean, AppURLCallBack callBack) {

        String jsonString = gson.toJson(appGroupBean);

        AppUrlClient.queryUrlByGroup(this.context, jsonString, false, new AppGroupUrlCallback(this, callBack));

    }

    /**
     * 根据应用名字找到下载地址
     */
    @Override
    public void getdownloadUrl(String appName, AppURLCallBack callBack) {

        AppUrlClient.queryUrl(this.context, appName, false, new AppNameUrlCallback(this, callBack));
    }

    /**
     * 根据应用ID找到下载地址
     */
    @Override
    public void getdownloadUrlNolyAppid(String appid, AppURLCallBack callBack) {

        AppUrlClient.queryUrlByAppId(this.context, appid, false, new AppIdUrlCallback(this, callBack));

    }

}
