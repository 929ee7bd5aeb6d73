package com.zenlavia.CloudService.Bean;

/**
 * 按应用ID和组ID查询
 */
public class AppGroupBean {
    private String appid;
    private String groupid;

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }
}
