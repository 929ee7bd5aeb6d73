package com.zenlavia.CloudService.SearchApp;

import com.zenlavia.CloudService.Model.AppModel;
import com.zenlavia.CloudService.Model.AppQueryModel;

public interface AppSearchCallBack {
    void onSuccess(int status, AppQueryModel<AppModel> model);

    void onFailure(int status, String msg);
}
