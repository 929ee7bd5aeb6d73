package com.zenlavia.CloudService.Bean;

/**
 * 按应用ID查询
 */
public class AppSearchBean {
    private String appid;

    public void setAppid(String appid) {
        this.appid = appid;
    }
}
