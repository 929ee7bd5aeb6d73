/*
 * Returns the phone's device id from TelephonyManager when READ_PHONE_STATE is granted, and null
 * otherwise.
 */
package org.synebex.advert;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

public class ImeiReader
{
    public ImeiReader()
    {
    }
    
    public static String getImei(Context context)
    {
        String s = null;
        // A null context and a missing permission both yield null. The missing permission is
        // logged only when DebugConfig.logEnabled is true.
        if (context != null)
            if (PermissionUtils.checkPermissions(context, "android.permission.READ_PHONE_STATE"))
            {
                TelephonyManager telephonymanager = (TelephonyManager)context.getSystemService("phone");
                s = telephonymanager.getDeviceId();
            } else if (DebugConfig.logEnabled)
            {
                Log.e("lost permissioin", "lost----->android.permission.READ_PHONE_STATE");
            }
    	return s;
    }
}
