package com.zenlavia.CloudService.Download;

public interface AppDownloadCallBack {
    /**
     * @param status 0 来自缓存；1 新下载
     * @return 是否接受该文件（接受后存入缓存）
     */
    boolean onDownLoadSuccess(int status, String path);

    void onProgress(int bytesWritten, int totalSize, String speed);

    void onFailure(int status, String msg);
}
