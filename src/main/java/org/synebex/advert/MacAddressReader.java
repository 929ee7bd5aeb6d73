/*
 * Returns the Wi-Fi MAC address when ACCESS_WIFI_STATE is granted, and null otherwise. It also
 * logs the value it reads.
 */
package org.synebex.advert;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

public class MacAddressReader
{
    public MacAddressReader()
    {
    }

    public static String getMacAddress(Context context)
    {
        String s = null;
        // Without the permission the WifiManager is never queried and null is returned.
        if (PermissionUtils.checkPermissions(context, "android.permission.ACCESS_WIFI_STATE"))
        {
            WifiManager wifimanager = (WifiManager)context.getSystemService("wifi");
            WifiInfo wifiinfo = wifimanager.getConnectionInfo();
            s = wifiinfo.getMacAddress();
            Log.i("text", (new StringBuilder("手机macAdd:")).append(s).toString());
        }
        return s;
    }
}
