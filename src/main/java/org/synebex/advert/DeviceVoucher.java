/*
 * Supplies a device identifier, looked up first in memory, then in shared preferences, and
 * generated from DeviceInfo only when neither holds one.
 */
package org.synebex.advert;

import android.content.Context;

import com.zenlavia.base.DeviceInfo;

public class DeviceVoucher
{

    /**
     * Lookup order is the static field, then the "apkplugvoucher" preference, then a newly
     * generated id. A new id is stored in preferences, so later runs reuse it instead of
     * generating again.
     */
    public static String getVoucher(Context context)
    {
        if (voucher != null)
        {
            return voucher;
        }
        voucher = PrefsUtils.getInstance(context).getString(PREF_KEY_VOUCHER, null);
        if (voucher == null)
        {
            deviceInfo = new DeviceInfo(context);
            voucher = DeviceInfo.getZenlaviaDeviceID(deviceInfo);
            PrefsUtils.getInstance(context).putString(PREF_KEY_VOUCHER, voucher);
        }
        return voucher;
    }

    private static String PREF_KEY_VOUCHER = "apkplugvoucher";
    private static String PREF_VOUCHER_INITIALIZED = "false";
    private static String voucher = null;
    private static JsonParser gson = new JsonParser();
    private static DeviceInfo deviceInfo = null;


}
