/*
 * Handles the reply to a bound update check. A success status is parsed into
 * AppQueryModel<AppModel> with the checker's parser and passed on with code 0. Failures use code
 * -2 for network errors, and -3 for bad statuses or unparsable bodies. A network code of 0 also
 * flips the stored protocol.
 */
package org.synebex.advert;

import android.util.Log;

import com.zenlavia.CloudService.Model.AppModel;
import com.zenlavia.CloudService.Model.AppQueryModel;
import com.zenlavia.CloudService.Update.VersionCallBack;
import com.zenlavia.base.BaseMsg;
import com.zenlavia.base.MSGCallBack;

import java.lang.reflect.Type;

import org.apache.http.Header;

class UpdateBindCallback implements MSGCallBack
{
    final UpdateChecker updater;

    UpdateBindCallback(UpdateChecker updater, VersionCallBack versioncallback)
    {
        this.updater = updater;
        callback = versioncallback;
    }

    private final VersionCallBack callback;

    @Override
    public void onFailure(int i, Header[] aheader, Throwable throwable, String s)
    {
        // Code 0 flips the protocol flag through switchProtocol, using the checker's context.
        if (i == 0)
        {
            AppInfoUtils.switchProtocol(updater.context);
        }
        throwable.printStackTrace();
        Log.e("checkupdate", (new StringBuilder("onFailure:")).append(s).toString());
        // The caller always gets this fixed message with code -2; the failure text only reaches
        // the log.
        callback.onFailure(-2, "checkupdate An unexpected network error occurred.");
    }

    @Override
    public void onSuccess(BaseMsg basemsg)
    {
        // Statuses at or above BaseMsg.suc count as success; anything lower goes to onFailure with
        // code -3.
        if (basemsg.getStutes() >= BaseMsg.suc)
        {
            AppQueryModel<AppModel> appquerymodel;
            try
            {
                Type type = (new UpdateBindTypeToken(
                		this)).getType();
                appquerymodel = (AppQueryModel<AppModel>)updater.gson.fromJson(basemsg.getMsg(), type);
            } catch (Exception e)
            {
                Log.e("checkupdate", "parse error:" + e);
                callback.onFailure(-3, "checkupdate response could not be parsed.");
                // This return is required: appquerymodel is unassigned on this path, and onSuccess
                // must not follow the failure callback.
                return;
            }
            callback.onSuccess(0, appquerymodel);
        } else
        {
            callback.onFailure(-3, basemsg.log());
        }
    }
}
