/*
 * Checks app versions with the server. checkupdate and checkupdatebind each validate the bean,
 * serialize it to JSON and send it to their own endpoint. UpdateCallback or UpdateBindCallback
 * then turn the reply into calls on the caller's VersionCallBack. Those callbacks read this
 * object's gson parser and context.
 */
package org.synebex.advert;

import android.content.Context;

import com.zenlavia.CloudService.Bean.UpdateAppBean;
import com.zenlavia.CloudService.Update.CheckVersion;
import com.zenlavia.CloudService.Update.VersionCallBack;

public class UpdateChecker implements CheckVersion
{
    JsonParser gson;

    Context context;

    public UpdateChecker(Context context)
    {
        gson = new JsonParser();
        this.context = context;
    }
    
    @Override
    public void checkupdate(UpdateAppBean updateappbean, VersionCallBack versioncallback)
    {
        // Both checks fail with code -3, before any request, when the app list is null or holds
        // more than 30 entries. Exactly 30 is accepted.
        if (updateappbean.getApps() == null)
        {
            versioncallback.onFailure(-3, "app is null");
            return;
        }
        if (updateappbean.getApps().size() > 30)
        {
            versioncallback.onFailure(-3, "app is max to 30");
            return;
        }
        // The whole bean is serialized and sent as the request parameter.
        String json = gson.toJson(updateappbean);
        AppUrlClient.requestUpdates(context, json, false, new UpdateCallback(this, versioncallback));
    }

    @Override
    public void checkupdatebind(UpdateAppBean updateappbean, VersionCallBack versioncallback)
    {
        if (updateappbean.getApps() == null)
        {
            versioncallback.onFailure(-3, "app is null");
            return;
        }
        if (updateappbean.getApps().size() > 30)
        {
            versioncallback.onFailure(-3, "app is max to 30");
            return;
        }
        String json = gson.toJson(updateappbean);
        AppUrlClient.requestBindUpdates(context, json, false, new UpdateBindCallback(this, versioncallback));
    }
}
