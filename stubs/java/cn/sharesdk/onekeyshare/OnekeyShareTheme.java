// Stand-in for the ShareSDK social share service (cn.sharesdk), which no registry serves.
// The look of the share menu; the system share sheet has one look.
package cn.sharesdk.onekeyshare;

public enum OnekeyShareTheme {
	CLASSIC
}
