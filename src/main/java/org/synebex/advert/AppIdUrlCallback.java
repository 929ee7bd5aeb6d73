package org.synebex.advert;

import android.util.Log;

import com.zenlavia.CloudService.Download.AppURLCallBack;
import com.zenlavia.base.BaseMsg;
import com.zenlavia.base.MSGCallBack;

import org.apache.http.Header;

class AppIdUrlCallback implements MSGCallBack {
    final AppUrlProvider owner;
    private final AppURLCallBack callback;

    AppIdUrlCallback(final AppUrlProvider owner, final AppURLCallBack callback) {
        this.owner = owner;
        this.callback = callback;


    }

    @Override
    public void onFailure(int statusCode, Header[] header, Throwable throwable, String response) {
        if (statusCode==0) {
			AppInfoUtils.refreshAppInfo(this.owner.context);
		}
        throwable.printStackTrace();
        Log.e("getdownloadUrl", "onFailure:" + response);

        this.callback.onFailure(-2, "getdownloadUrl An unexpected network error occurred.");
    }

    @Override
    public void onSuccess(BaseMsg baseMsg) {
        if (baseMsg.getStutes() == BaseMsg.suc) {
            this.callback.onSuccess(0, baseMsg.getMsg());
        } else {
            this.callback.onFailure(-2, baseMsg.log());
        }
    }
}
