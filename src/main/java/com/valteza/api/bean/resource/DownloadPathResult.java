/*
 * Response bean that returns a single file download path.
 */
package com.valteza.api.bean.resource;

import com.valteza.api.bean.Result;

public class DownloadPathResult extends Result {
    public String url;//文件下载路径
}
