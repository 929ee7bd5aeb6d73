package com.zenlavia.CloudService.Update;

import com.zenlavia.CloudService.Bean.UpdateAppBean;

public interface CheckVersion {
    void checkupdate(UpdateAppBean updateAppBean, VersionCallBack callBack);

    void checkupdatebind(UpdateAppBean updateAppBean, VersionCallBack callBack);
}
