/*
 * Fetches group variables for an app. It takes the app id from a bundle's manifest metadata or
 * directly, and requests the group parameters. The reply goes to GroupVarCallback, which reads
 * this object's gson parser and context.
 */
package org.synebex.advert;

import android.content.Context;

import com.zenlavia.CloudService.AppPlugVar.AppPlugVarCallBack;
import com.zenlavia.CloudService.AppPlugVar.QueryAppPlugVar;

import org.osgi.framework.Bundle;

public class AppVarQuerier implements QueryAppPlugVar
{

    public AppVarQuerier(Context context)
    {
        this.context = context;
    }

    @Override
    public void queryGroupVar(Bundle bundle, AppPlugVarCallBack appplugvarcallback)
    {
        // Delegates to the String overload, using the "zenlavia-appid" entry of the bundle's
        // application metadata.
        queryGroupVar(bundle.getPackageInfo().applicationInfo.metaData.getString("zenlavia-appid"), appplugvarcallback);
    }

    @Override
    public void queryGroupVar(String appId, AppPlugVarCallBack appplugvarcallback)
    {
        // A null id sends no request and never invokes the callback.
        if (appId != null)
        {
            AppUrlClient.requestGroupParameter(context, appId, false, new GroupVarCallback(this, appplugvarcallback));
        }
    }

    JsonParser gson = new JsonParser();
    Context context;


}
