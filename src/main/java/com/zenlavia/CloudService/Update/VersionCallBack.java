package com.zenlavia.CloudService.Update;

import com.zenlavia.CloudService.Model.AppModel;
import com.zenlavia.CloudService.Model.AppQueryModel;

public interface VersionCallBack {
    void onSuccess(int status, AppQueryModel<AppModel> model);

    void onFailure(int status, String msg);
}
