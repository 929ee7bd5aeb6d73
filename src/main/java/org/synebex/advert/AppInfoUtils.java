/*
 * Builds a server URL from a protocol flag kept in shared preferences, and flips that flag on
 * network errors or refreshes. getServerUrl, switchProtocol and the two report methods all read or
 * write the same preference through PrefsUtils. As a result, a flip changes which base field later
 * getServerUrl calls use.
 */
package org.synebex.advert;

import android.content.Context;

public class AppInfoUtils
{

    public AppInfoUtils()
    {
    }

    /**
     * If the stored flag is "http", the result is baseUrl plus "cloud", or plus "debug" when debug
     * is true. Any other flag value uses debugBaseUrl with the same path.
     */
    public static String getServerUrl(Context context)
    {
        String protocol = PrefsUtils.getInstance(context).getString(PREF_KEY_PROTOCOL, "http");
        String path = "cloud";
        if (debug)
        {
            path = "debug";
        }
        if ("http".equals(protocol))
        {
            return baseUrl + path;
        } else
        {
            return debugBaseUrl + path;
        }
    }

    /**
     * Toggles the stored flag between "http" and "http1". A missing value counts as "http", so the
     * first call writes "http1".
     */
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
