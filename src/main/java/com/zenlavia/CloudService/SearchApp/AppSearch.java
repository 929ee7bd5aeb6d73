package com.zenlavia.CloudService.SearchApp;

import com.zenlavia.CloudService.Bean.AppGroupBean;
import com.zenlavia.CloudService.Bean.AppSearchBean;

public interface AppSearch {
    void search(AppGroupBean groupBean, AppSearchCallBack callback);

    void search(AppSearchBean queryBean, AppSearchCallBack callback);
}
