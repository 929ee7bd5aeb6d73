package com.zenlavia.base;

import android.content.Context;
import android.provider.Settings;

import org.synebex.advert.ImeiReader;
import org.synebex.advert.MacAddressReader;

/**
 * 设备唯一标识：IMEI，其次MAC地址，再次ANDROID_ID
 */
public class DeviceInfo {
    private final Context context;

    public DeviceInfo(Context context) {
        this.context = context;
    }

    public static String getZenlaviaDeviceID(DeviceInfo info) {
        String id = ImeiReader.getImei(info.context);
        if (id == null) {
            id = MacAddressReader.getMacAddress(info.context);
        }
        if (id == null) {
            id = Settings.Secure.getString(info.context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id;
    }
}
