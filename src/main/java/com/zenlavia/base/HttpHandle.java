package com.zenlavia.base;

import android.content.Context;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.synebex.advert.DownloadClient;

/**
 * GET请求：参数放在param中，应答解析为BaseMsg
 */
public class HttpHandle {
    private static final Gson gson = new Gson();

    public static void RequestGET(Context context, String url, String param, final MSGCallBack callBack) {
        DownloadClient.getInstance().get(url, new RequestParams("param", param), new TextHttpResponseHandler("UTF-8") {
            @Override
            public void onSuccess(int status, Header[] headers, String body) {
                BaseMsg msg;
                try {
                    msg = gson.fromJson(body, BaseMsg.class);
                } catch (RuntimeException e) {
                    onFailure(status, headers, body, e);
                    return;
                }
                if (msg == null) {
                    onFailure(status, headers, body, new IllegalStateException("empty reply"));
                } else {
                    callBack.onSuccess(msg);
                }
            }

            @Override
            public void onFailure(int status, Header[] headers, String body, Throwable throwable) {
                callBack.onFailure(status, headers, throwable, body);
            }
        });
    }
}
