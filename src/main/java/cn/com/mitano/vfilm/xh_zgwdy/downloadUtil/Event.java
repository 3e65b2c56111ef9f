/*
 * Callback through which download code passes Android Message objects.
 */
package cn.com.mitano.vfilm.xh_zgwdy.downloadUtil;

import android.os.Message;

public interface Event {
	public void doMessage(Message message);
}
