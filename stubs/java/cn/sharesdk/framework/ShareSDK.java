// Stand-in for the ShareSDK social share service (cn.sharesdk), which no registry serves.
// Sharing goes through the system share sheet (see OnekeyShare), so there is nothing to set up.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	/**
	 * Sets nothing up, whereas ShareSDK's initSDK readies the SDK.
	 */
	public static void initSDK(Context context) {
	}
}
