package org.synebex.advert;

import android.content.Context;

public class AppInfoUtils
{

    public AppInfoUtils()
    {
    }

    public static String getServerUrl(Context context)
    {
        String s = PrefsUtils.getInstance(context).getString(PREF_KEY_PROTOCOL, "http");
        String s1 = "cloud";
        if (debug)
        {
            s1 = "debug";
        }
        if ("http".equals(s))
        {
            return (new StringBuilder(String.valueOf(baseUrl))).append(s1).toString();
        } else
        {
            return (new StringBuilder(String.valueOf(debugBaseUrl))).append(s1).toString();
        }
    }

    public static void switchProtocol(Context context)
    {
        if ("http".equals(PrefsUtils.getInstance(context).getString(PREF_KEY_PROTOCOL, "http")))
        {
            PrefsUtils.getInstance(context).putString(PREF_KEY_PROTOCOL, "http1");
        } else
        {
            PrefsUtils.getInstance(context).putString(PREF_KEY_PROTOCOL, "http");
        }
    }

    public static void reportNetworkError(Context context)
    {
        switchProtocol(context);
    }

    public static void refreshAppInfo(Context context)
    {
        switchProtocol(context);
    }

    private static String PREF_KEY_PROTOCOL = "http";
    public static boolean debug = false;
    public static String baseUrl = "http://www.zenlavia.com/";
    public static String debugBaseUrl = "http://www.zenlavia.com/";


}
