/*
 * Runs one scenario against both UserSettings and Settings. It seeds a 2048-byte file under the
 * image cache and checks the size label and the confirmed clearing. Next comes the update flow,
 * with UpdateService bound through Robolectric, and then the rows that open other screens. Each
 * step reads the screen the previous step left, so the order in cacheUpdateAndRows matters.
 */
package cn.com.mitano.vfilm.xh_zgwdy.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.com.mitano.vfilm.xh_zgwdy.downloadUtil.UpdateService;
import cn.com.mitano.vfilm.xh_zgwdy.util.IoFileTools;
import stubserver.StubServer;

/** Settings: the cache, the update, and the rows it opens; UserSettings and its other version Settings alike. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void userSettings() throws Exception {
		cacheUpdateAndRows(UserSettings.class);
	}

	@Test
	public void settings() throws Exception {
		cacheUpdateAndRows(Settings.class);
	}

	private void cacheUpdateAndRows(Class<? extends Activity> type) throws Exception {
		StubServer.start();
		IoFileTools sd = new IoFileTools();
		// DoCreateFile resolves the path under the SD card, where the screen measures its cache:
		// 2048 bytes shows as "2KB".
		FileOutputStream cached = new FileOutputStream(sd.DoCreateFile("vfilm/Img/a.xml"));
		cached.write(new byte[2048]);
		cached.close();
		Activity screen = Robolectric.setupActivity(type);
		assertEquals("2KB", ((TextView) screen.findViewById(R.id.tv_cache_size)).getText().toString());
		screen.findViewById(R.id.layout_cache).performClick();
		// Clearing happens only after the dialog's positive button is pressed.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Ui.waitFor("the cache deleted", () -> "删除缓存成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("0KB", ((TextView) screen.findViewById(R.id.tv_cache_size)).getText().toString());
		// The whole vfilm folder is gone, not only the Img folder that held the file.
		assertFalse(sd.IsFileExists("vfilm"));

		// the server's version (2) is newer than the app's (1): the version row shows the update box
		Ui.waitFor("the update mark", () -> screen.findViewById(R.id.tvDetection).getVisibility() == View.VISIBLE);
		screen.findViewById(R.id.layout_version).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.updateLayout).getVisibility());
		assertTrue(((TextView) screen.findViewById(R.id.updateText)).getText().toString().contains("新版本"));
		// setupService creates the service, and registering its binder for the component lets the
		// screen's bindService connect to it.
		UpdateService service = Robolectric.setupService(UpdateService.class);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(screen, UpdateService.class), service.onBind(null));
		screen.findViewById(R.id.updateYes).performClick();
		Ui.settle();
		File apk = new File(sd.GetSDCard() + "vfilm/update.apk");
		// peek waits without consuming, so the next line still reads the same intent.
		Ui.waitFor("the install offer", () -> shadowOf(screen).peekNextStartedActivity() != null);
		assertEquals(Intent.ACTION_VIEW, shadowOf(screen).getNextStartedActivity().getAction()); // offered for install
		// The file on disk must be exactly StubServer.APK_LENGTH bytes, meaning the download was
		// written whole.
		assertEquals(StubServer.APK_LENGTH, apk.length());

		// rows and screens are parallel arrays: the row at index i must start the screen at index
		// i.
		int[] rows = { R.id.layout_share, R.id.layout_newer, R.id.layout_about };
		Class<?>[] screens = { ShareActivity.class, FirstLogin_Activity.class, AboutActivity.class };
		for (int i = 0; i < rows.length; i++) {
			screen.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
