package com.zenlavia.CloudService.AppPlugVar;

import java.util.Map;

public interface AppPlugVarCallBack {
    void onSuccess(Map<String, String> vars);

    void onFailure(int status, String msg);
}
