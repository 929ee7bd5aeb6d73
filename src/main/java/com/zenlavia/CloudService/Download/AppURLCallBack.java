package com.zenlavia.CloudService.Download;

public interface AppURLCallBack {
    void onSuccess(int code, String url);

    void onFailure(int code, String message);
}
