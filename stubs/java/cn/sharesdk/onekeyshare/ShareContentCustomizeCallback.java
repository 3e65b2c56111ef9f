// Stand-in for the ShareSDK social share service (cn.sharesdk), which no registry serves.
// Lets the caller change what is shared for a given platform just before sharing.
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
