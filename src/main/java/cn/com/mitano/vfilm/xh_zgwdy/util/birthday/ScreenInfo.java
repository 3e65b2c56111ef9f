/*
 * Reads the display's height in pixels from the held activity's window manager on every call, so
 * the value follows the current display.
 */
package cn.com.mitano.vfilm.xh_zgwdy.util.birthday;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenInfo {
	private Activity activity;

	public ScreenInfo(Activity activity) {
		this.activity = activity;
	}

	/** 屏幕高度 in px */
	public int getHeight() {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}
}
