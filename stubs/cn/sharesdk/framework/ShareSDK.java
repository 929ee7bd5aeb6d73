// Stand-in for ShareSDK's entry point (cn.sharesdk.framework.ShareSDK): no share platform client can be had here, so each
// platform is a local Platform that reports every share as done.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(String name) {
		return new Platform(name);
	}
}
