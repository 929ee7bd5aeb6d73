/*
 * Handles the advert query reply by comparing the raw JSON with the cached copy. With no cache, it
 * parses and applies the reply, stores it, delivers pending services and calls onInitSuccess. With
 * a different cache, it does the same but calls onFlushSuccess. An identical reply changes
 * nothing.
 */
package org.synebex.advert;

import android.util.Log;

import com.zenlavia.AdsPlug.model.AdvertModel;
import com.zenlavia.AdsPlug.model.AdvertQueryModel;
import com.zenlavia.base.BaseMsg;
import com.zenlavia.base.MSGCallBack;

import java.lang.reflect.Type;

import org.apache.http.Header;

class QueryAdvertBindCallback implements MSGCallBack {
    final AdsPluginManager manager;

    QueryAdvertBindCallback(AdsPluginManager manager) {
        this.manager = manager;
    }

    @Override
    public void onFailure(final int statusCode, final Header[] headers,
            final Throwable throwable, final String msg) {
        // Status 0 is reported to AppInfoUtils as a network error; the failure is otherwise only
        // logged.
        if (statusCode == 0) {
            AppInfoUtils.reportNetworkError(manager.mcontext.getAndroidContext());
        }
        throwable.printStackTrace();
        Log.d("queryAdvertBind", "onFailure:" + msg);
    }

	@Override
    public void onSuccess(final BaseMsg msg) {
        if (msg.getStutes() >= 0) {
            String cache = PrefsUtils.getPrefs(manager.mcontext
                    .getAndroidContext()).getString(AdsPluginManager.cacheKey, null);

            if (cache != null) {
                // Comparing the raw text skips parsing and rebuilding the pools when the server
                // data has not changed.
                if (!cache.equals(msg.getMsg())) {
                    Type type = new AdvertQueryTypeToken(this).getType();
                    AdvertQueryModel<AdvertModel> result;
                    try {
                        // A parse failure returns before refreshAdverts or the cache write, so the
                        // old pools and cache stay in place.
                        result = manager.gson.fromJson(msg.getMsg(), type);
                    } catch (Exception e) {
                        Log.d("AdsPlug", "parse error:" + e);
                        return;
                    }
                    // The pools are rebuilt before the new JSON is cached and before pending
                    // listeners are served, so deliverPendingServices picks from the new data.
                    manager.refreshAdverts(result);
                    PrefsUtils.getPrefs(manager.mcontext.getAndroidContext())
                            .putString(AdsPluginManager.cacheKey, msg.getMsg());
                    manager.deliverPendingServices();
                    if (manager.listener!=null) {
                        manager.listener.onFlushSuccess();
                    }
                }

            } else {
                Type type = new AdvertQueryInitTypeToken(this).getType();
                AdvertQueryModel<AdvertModel> result;
                try {
                    result = manager.gson.fromJson(msg.getMsg(), type);
                } catch (Exception e) {
                    Log.d("AdsPlug", "parse error:" + e);
                    return;
                }
                manager.refreshAdverts(result);
                PrefsUtils.getPrefs(manager.mcontext.getAndroidContext())
                        .putString(AdsPluginManager.cacheKey, msg.getMsg());
                manager.deliverPendingServices();
                if (manager.listener!=null) {
                    manager.listener.onInitSuccess();
                }
            }

        } else {
            // A negative status is only logged; the cache and pools are left unchanged.
            Log.d("AdsPlug", msg.log());
        }

    }

}
