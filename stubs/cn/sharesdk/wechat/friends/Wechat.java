// Stand-in for ShareSDK's WeChat platform name (cn.sharesdk.wechat.friends.Wechat).
package cn.sharesdk.wechat.friends;

public class Wechat {
	public static final String NAME = "Wechat";
}
