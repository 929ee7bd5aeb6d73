package com.zenlavia.base;

import org.apache.http.Header;

public interface MSGCallBack {
    /**
     * @param status HTTP状态码，0表示没有收到应答
     */
    void onFailure(int status, Header[] headers, Throwable throwable, String body);

    void onSuccess(BaseMsg msg);
}
