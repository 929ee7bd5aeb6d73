/*
 * Handles the bind-var HTTP reply in two parsing steps. The outer body becomes an
 * AdvertBindVarModel<String>, and its var string, itself JSON, becomes a string map that is passed
 * to the caller's callback. A non-negative status counts as success. Network failures, negative
 * statuses and parse errors are all sent to the same callback's failure methods.
 */
package org.synebex.advert;

import android.util.Log;

import com.zenlavia.AdsPlug.RegisterService.VarCallBack;
import com.zenlavia.AdsPlug.model.AdvertBindVarModel;
import com.zenlavia.base.BaseMsg;
import com.zenlavia.base.MSGCallBack;

import java.lang.reflect.Type;
import java.util.Map;

import org.apache.http.Header;
import org.osgi.framework.BundleContext;

class BindVarCallback implements MSGCallBack {
    final AdvertBindVarQuery query;
    private final VarCallBack callback;
    private final BundleContext bindContext;

    BindVarCallback(final AdvertBindVarQuery query, final VarCallBack callback,
            final BundleContext context) {
        this.query = query;
        this.callback = callback;
        bindContext = context;
    }

    @Override
    public void onFailure(final int statusCode, final Header[] headers,
            final Throwable throwable, final String msg) {
        // Status 0 is the one case reported to AppInfoUtils as a network error before the failure
        // is forwarded.
        if (statusCode == 0) {
            AppInfoUtils.reportNetworkError(bindContext.getAndroidContext());
        }
        throwable.printStackTrace();
        Log.d("AdsPlug", msg + "");
        callback.onFailure(statusCode, headers, throwable, msg);
    }

    @Override
    public void onSuccess(final BaseMsg msg) {
        if (msg.getStutes() >= 0) {
            try {
                Type type = new BindVarTypeToken(this).getType();
                AdvertBindVarModel<String> result = query.gson.fromJson(
                        msg.getMsg(), type);

                // The var field holds JSON text. For example, "{\"k\":\"v\"}" becomes a map with
                // key k and value v.
                Map<String, String> map = query.gson.fromJson(
                        result.getVar(),
                        new BindVarMapTypeToken(this).getType());
                callback.onSuccess(map);
            } catch (Exception e) {
                // Any exception in either parsing step becomes a failure with code -1 and a fixed
                // message.
                callback.onFailure(-1, "解析失败");
            }
        } else {
            // A negative server status is logged and forwarded with the message's log text.
            Log.d("AdsPlug", msg.log());
            callback.onFailure(msg.getStutes(), msg.log());
        }
    }

}
