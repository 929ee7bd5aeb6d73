package com.zenlavia.CloudService.Bean;

import com.zenlavia.CloudService.Model.AppModel;

import java.util.List;

/**
 * 检查更新的应用（appid与本地versionCode），最多30个
 */
public class UpdateAppBean {
    private List<AppModel> apps;

    public List<AppModel> getApps() {
        return apps;
    }

    public void setApps(List<AppModel> apps) {
        this.apps = apps;
    }
}
