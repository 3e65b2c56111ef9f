// Stand-in for the ShareSDK social share service (cn.sharesdk), which no registry serves.
// The WeChat friends platform, known by its name.
package cn.sharesdk.wechat.friends;

public class Wechat {
	public static final String NAME = "Wechat";
}
