package com.zenlavia.CloudService.Model;

/**
 * 云端应用信息
 */
public class AppModel {
    private String appid;
    private String md5;
    private int versionCode;

    public AppModel() {
    }

    public AppModel(String appid, int versionCode) {
        this.appid = appid;
        this.versionCode = versionCode;
    }

    public String getAppid() {
        return appid;
    }

    public String getMd5() {
        return md5;
    }

    public int getVersionCode() {
        return versionCode;
    }
}
