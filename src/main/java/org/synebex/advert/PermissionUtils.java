package org.synebex.advert;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionUtils {

	public static boolean checkPermissions(Context context, String permission) {
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}
}
