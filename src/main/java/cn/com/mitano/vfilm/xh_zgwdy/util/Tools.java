/*
 * Shows the given text as a long-duration toast in the given context.
 */
package cn.com.mitano.vfilm.xh_zgwdy.util;

import android.content.Context;
import android.widget.Toast;

public class Tools {
	public static void makeText(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}
}
