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
    public void onFailure(int arg0, Header[] header, Throwable throwable, String arg2) {
        if (arg0==0) {
			AppInfoUtils.refreshAppInfo(this.owner.context);
		}
        throwable.printStackTrace();
        Log.e("getdownloadUrl", "onFailure:" + arg2);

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
