// Stand-in for the ShareSDK social share service (cn.sharesdk), which no registry serves.
// The WeChat moments platform, known by its name.
package cn.sharesdk.wechat.moments;

public class WechatMoments {
	public static final String NAME = "WechatMoments";
}
