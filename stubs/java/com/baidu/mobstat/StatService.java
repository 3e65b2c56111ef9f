// Stand-in for the Baidu usage statistics service (com.baidu.mobstat), which no registry serves.
// Only the members the app calls; it records nothing and does nothing the app can see.
package com.baidu.mobstat;

import android.content.Context;
import android.support.v4.app.Fragment;

public class StatService {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onResume(Fragment fragment) {
	}

	public static void onPause(Fragment fragment) {
	}
}
