/*
 * Static helpers that each send one GET request to a fixed path under AppInfoUtils.baseUrl. Each
 * passes the caller's parameter and callback straight to HttpHandle.RequestGET. Results arrive
 * only through the MSGCallBack, and none of the methods returns a value.
 */
package org.synebex.advert;

import android.content.Context;

import com.zenlavia.base.HttpHandle;
import com.zenlavia.base.MSGCallBack;

public class AppUrlClient
{
    public AppUrlClient()
    {
    }

    /**
     * The flag argument is not read by any method here. Every URL is built from baseUrl directly,
     * not from getServerUrl, so switching the stored protocol does not change these endpoints.
     */
    public static void queryUrl(Context context, String param, boolean flag, MSGCallBack msgcallback)
    {
        String url = AppInfoUtils.baseUrl + "cloud/app/api/geturl.json";
        HttpHandle.RequestGET(context, url, param, msgcallback);
    }

    public static void queryUrlByAppId(Context context, String param, boolean flag, MSGCallBack msgcallback)
    {
        String url = AppInfoUtils.baseUrl + "cloud/app/api/geturlbind.json";
        HttpHandle.RequestGET(context, url, param, msgcallback);
    }

    public static void queryUrlByGroup(Context context, String param, boolean flag, MSGCallBack msgcallback)
    {
        String url = AppInfoUtils.baseUrl + "cloud/app/api/group/geturl.json";
        HttpHandle.RequestGET(context, url, param, msgcallback);
    }

    public static void queryAppByAppId(Context context, String param, boolean flag, MSGCallBack msgcallback)
    {
        String url = AppInfoUtils.baseUrl + "cloud/app/api/queryappbyappid.json";
        HttpHandle.RequestGET(context, url, param, msgcallback);
    }

    public static void queryAppByGroupAppId(Context context, String param, boolean flag, MSGCallBack msgcallback)
    {
        String url = AppInfoUtils.baseUrl + "cloud/app/api/queryappbygroupidappid.json";
        HttpHandle.RequestGET(context, url, param, msgcallback);
    }

    /**
     * UpdateChecker.checkupdatebind calls this with its UpdateAppBean serialized as JSON;
     * UpdateBindCallback handles the reply.
     */
    public static void requestBindUpdates(Context context, String param, boolean flag, MSGCallBack msgcallback)
    {
        String url = AppInfoUtils.baseUrl + "cloud/app/api/updatesbind.json";
        HttpHandle.RequestGET(context, url, param, msgcallback);
    }

    /**
     * UpdateChecker.checkupdate calls this with the JSON of a bean holding at most 30 apps;
     * UpdateCallback handles the reply.
     */
    public static void requestUpdates(Context context, String param, boolean flag, MSGCallBack msgcallback)
    {
        String url = AppInfoUtils.baseUrl + "cloud/app/api/updates.json";
        HttpHandle.RequestGET(context, url, param, msgcallback);
    }

    /**
     * AppVarQuerier calls this with the app id as the parameter, and GroupVarCallback handles the
     * response.
     */
    public static void requestGroupParameter(Context context, String param, boolean flag, MSGCallBack msgcallback)
    {
        String url = AppInfoUtils.baseUrl + "cloud/app/api/group/parameter.json";
        HttpHandle.RequestGET(context, url, param, msgcallback);
    }

}
