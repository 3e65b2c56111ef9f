/*
 * Holds app-wide flags and works out what kind of network is active. getNetWorkType asks
 * ConnectivityManager for the active network and splits mobile links into WAP (when a default
 * proxy is set), slow or fast by subtype. It stores the code in the static mNetWorkType, so other
 * code can read the last result without a Context.
 */
package cn.com.mitano.vfilm.xh_zgwdy.client;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class MyApplication extends Application {
	public static boolean isLaunch = false;
	public static boolean isLogin = false;
	/** 0 无网络, 1 WAP, 2 2G, 3 3G, 4 WiFi */
	public static int mNetWorkType = 0;
	private boolean isDownload = false;

	/** 正在下载新版本 */
	public void setDownload(boolean isDownload) {
		this.isDownload = isDownload;
	}

	/** 网络类型, also kept in mNetWorkType */
	public static int getNetWorkType(Context context) {
		// Reset first, so a missing or unconnected network, or a type that is neither WiFi nor
		// mobile, reports 0.
		mNetWorkType = 0;
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				mNetWorkType = 4;
			} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				// Any default proxy host on a mobile link is taken as WAP, whatever its subtype.
				if (!TextUtils.isEmpty(Proxy.getDefaultHost())) {
					mNetWorkType = 1;
				} else {
					mNetWorkType = isFastMobileNetwork(info.getSubtype()) ? 3 : 2;
				}
			}
		}
		return mNetWorkType;
	}

	/**
	 * Only the listed older subtypes and UNKNOWN count as slow. Any other subtype, including ones
	 * added later, counts as fast and gives code 3.
	 */
	private static boolean isFastMobileNetwork(int subtype) {
		switch (subtype) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			return false;
		default:
			return true;
		}
	}
}
