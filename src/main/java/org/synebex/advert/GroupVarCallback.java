/*
 * Handles the reply to a group-parameter request. A success status is parsed twice: first into
 * AppPlugVarModel<String>, then its var string into a map of names to values, which goes to the
 * caller's callback. A network failure with code 0 also flips the stored protocol before the
 * failure is passed on.
 */
package org.synebex.advert;

import com.zenlavia.CloudService.AppPlugVar.AppPlugVarCallBack;
import com.zenlavia.CloudService.Model.AppPlugVarModel;
import com.zenlavia.base.BaseMsg;
import com.zenlavia.base.MSGCallBack;

import java.lang.reflect.Type;
import java.util.Map;

import org.apache.http.Header;

class GroupVarCallback implements MSGCallBack
{
    final AppVarQuerier outer;
    
    GroupVarCallback(AppVarQuerier appvarquerier,
            AppPlugVarCallBack appplugvarcallback)
    {
        outer = appvarquerier;
        callback = appplugvarcallback;
    }

    private final AppPlugVarCallBack callback;

    @Override
    public void onFailure(int i, Header[] aheader, Throwable throwable, String s)
    {
        // Code 0 triggers switchProtocol, which changes the flag that getServerUrl reads.
        if (i == 0)
        {
            AppInfoUtils.switchProtocol(outer.context);
        }
        throwable.printStackTrace();
        // The prefix means "network exception:" and is followed by the failure text.
        callback.onFailure(i, (new StringBuilder("网络异常:")).append(s)
                .toString());
    }

    @Override
    public void onSuccess(BaseMsg basemsg)
    {
        // A status of zero or more counts as success. A negative status is forwarded unchanged,
        // together with the message log.
        if (basemsg.getStutes() >= 0)
        {
            try
            {
                Type type = (new AppPlugVarTypeToken(
                		this)).getType();
                AppPlugVarModel<String> appplugvarmodel = (AppPlugVarModel<String>)outer.gson.fromJson(basemsg.getMsg(), type);
                type = new VarMapTypeToken(
                		this).getType();
                Map<String, String> map = (Map<String, String>)outer.gson
                        .fromJson(appplugvarmodel.getVar(), type);
                callback.onSuccess(map);
            } catch (Exception exception)
            {
                // Any failure in either parse step, including a null model or var, is reported
                // with code -1 and a message meaning "parse failed".
                callback.onFailure(-1, "解析失败");
            }
        } else
        {
            callback.onFailure(basemsg.getStutes(), basemsg.log());
        }
    }
}
