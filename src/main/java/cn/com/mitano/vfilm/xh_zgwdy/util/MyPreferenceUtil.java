/*
 * Wraps the "vfilm" preferences file for string reads and writes. Each write goes through commit,
 * which blocks until the value is stored before the call returns.
 */
package cn.com.mitano.vfilm.xh_zgwdy.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's string store (history, collection, download info) in one SharedPreferences file.
 */
public class MyPreferenceUtil {
	private static final String NAME = "vfilm";
	private SharedPreferences sp;

	public MyPreferenceUtil(Context context) {
		sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/** "" when the key was never saved */
	public String getStringValue(String key) {
		return sp.getString(key, "");
	}

	public void saveStringVlue(String key, String value) {
		sp.edit().putString(key, value).commit();
	}
}
