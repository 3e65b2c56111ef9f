/*
 * Launches MainActivity under different network and version conditions and checks its chrome: the
 * top buttons' targets, the five bottom tabs, Back twice to exit, the mobile-data warning dialog,
 * and the update prompt with its download and install offer. setUp starts the stub server and
 * keeps the application; network sets the active connection the activity sees at launch; started
 * reads the class an intent targets. Robolectric's shadows record toasts, dialogs and started
 * activities and services, so each test asserts on them after a click.
 */
package cn.com.mitano.vfilm.xh_zgwdy.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.com.mitano.vfilm.xh_zgwdy.downloadUtil.DownloadVideoData;
import cn.com.mitano.vfilm.xh_zgwdy.downloadUtil.UpdateService;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private Application app;

	@Before
	public void setUp() {
		// Started before every test, so the activity's requests always have a server to answer.
		StubServer.start();
		app = RuntimeEnvironment.getApplication();
	}

	private void network(int type) {
		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected network of the given type, so the activity's connection check sees Wi-Fi or
		// mobile data as chosen.
		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type,
				TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
	}

	private static String started(Intent intent) {
		return intent.getComponent().getClassName();
	}

	@Test
	public void topButtonsTabIconsBackTwiceAndDownloadThread() throws Exception {
		network(ConnectivityManager.TYPE_WIFI);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Ui.settle();
		activity.findViewById(R.id.ib_main_search).performClick();
		assertEquals(Search.class.getName(), started(shadowOf(activity).getNextStartedActivity()));
		activity.findViewById(R.id.ib_main_history).performClick();
		assertEquals(History.class.getName(), started(shadowOf(activity).getNextStartedActivity()));
		activity.findViewById(R.id.ib_main_download).performClick();
		assertEquals(DownloadActivity.class.getName(), started(shadowOf(activity).getNextStartedActivity()));

		// the five tabs: each bottom tab shows its own fragment and hides the others
		int[] tabs = { R.id.layout_bottom0, R.id.layout_bottom1, R.id.layout_bottom2, R.id.layout_bottom3,
				R.id.layout_bottom4 };
		int[] containers = { R.id.Fragment1, R.id.Fragment2, R.id.Fragment3, R.id.Fragment4, R.id.Fragment5 };
		Class<?>[] kinds = { FragmentMain.class, FragmentChannel.class, FragmentSection.class, FragmentMini.class,
				FragmentUser.class };
		// Going from the last tab to the first ends on the home tab; each step first checks that
		// its container holds the fragment class listed for it.
		for (int i = 4; i >= 0; i--) {
			assertTrue(kinds[i].isInstance(activity.getSupportFragmentManager().findFragmentById(containers[i])));
			activity.findViewById(tabs[i]).performClick();
			for (int j = 0; j < 5; j++) {
				// After tab i is clicked only container i is visible, and the other four are gone.
				assertEquals(j == i ? View.VISIBLE : View.GONE, activity.findViewById(containers[j]).getVisibility());
			}
		}
		activity.findViewById(R.id.layout_bottom2).performClick();
		// The selected tab takes its select icon and text colour, while the home tab goes back to
		// its plain icon and other colour.
		assertEquals(R.drawable.tabbar_section_select,
				shadowOf(activity.findViewById(R.id.ivBottom2).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.tabbar_home, shadowOf(activity.findViewById(R.id.ivBottom0).getBackground()).getCreatedFromResId());
		assertEquals(0xFF1381FC, ((TextView) activity.findViewById(R.id.tvBottom2)).getCurrentTextColor());
		assertEquals(0xFF787878, ((TextView) activity.findViewById(R.id.tvBottom0)).getCurrentTextColor());

		// The static thread field is private, so it is read by reflection, with a null target
		// because it is static.
		Field thread = DownloadVideoData.class.getDeclaredField("thread");
		thread.setAccessible(true);
		assertTrue(((Thread) thread.get(null)).isAlive());

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		activity.dispatchKeyEvent(back);
		// The first Back only shows the toast; the second, with no time moved on, finishes the
		// activity.
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		activity.dispatchKeyEvent(back);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void mobileDataWarnsAndOffersSettingsWifiDoesNot() {
		network(ConnectivityManager.TYPE_MOBILE);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(ShadowToast.showedToast("您当前正在使用2G或者3G流量"));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("温馨提示", shadowOf(dialog).getTitle());
		// The positive button opens the wireless settings screen.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Ui.settle();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

		// A second launch gives a fresh dialog for the negative button, which must only dismiss
		// it.
		Robolectric.buildActivity(MainActivity.class).setup();
		dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Ui.settle();
		assertFalse(dialog.isShowing());

		// Clearing the recorded dialogs and toasts means the null and false checks below only see
		// the Wi-Fi launch.
		ShadowAlertDialog.reset();
		ShadowToast.reset();
		network(ConnectivityManager.TYPE_WIFI);
		Robolectric.buildActivity(MainActivity.class).setup();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(ShadowToast.showedToast("您当前正在使用2G或者3G流量"));
	}

	@Test
	public void newerVersionShowsNotesNoHidesThemNotNewerShowsNothing() throws Exception {
		network(ConnectivityManager.TYPE_WIFI);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		View box = activity.findViewById(R.id.updateLayout);
		// The update check runs in the background, so the test waits for the box, whose notes must
		// name version 2.0.
		Ui.waitFor("the update box", () -> box.getVisibility() == View.VISIBLE);
		assertTrue(((TextView) activity.findViewById(R.id.updateText)).getText().toString().contains("新版本 2.0"));
		activity.findViewById(R.id.updateNo).performClick();
		assertEquals(View.GONE, box.getVisibility());

		// With the installed versionCode set to 2, the offered version no longer counts as newer.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		View same = activity.findViewById(R.id.updateLayout);
		// The box is checked again and again over two seconds of settling, because it could appear
		// late; it must stay hidden the whole time.
		long end = System.currentTimeMillis() + 2000;
		while (System.currentTimeMillis() < end) {
			Ui.settle();
			assertEquals(View.GONE, same.getVisibility());
		}
	}

	@Test
	public void yesDownloadsTheUpdateAndOffersItForInstall() {
		network(ConnectivityManager.TYPE_WIFI);
		UpdateService service = Robolectric.setupService(UpdateService.class);
		// Binding to UpdateService then connects to this already created instance and the binder
		// its onBind returns.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UpdateService.class),
				service.onBind(null));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		View box = activity.findViewById(R.id.updateLayout);
		Ui.waitFor("the update box", () -> box.getVisibility() == View.VISIBLE);
		activity.findViewById(R.id.updateYes).performClick();
		assertEquals(View.GONE, box.getVisibility());
		assertEquals(UpdateService.class.getName(), started(shadowOf(activity).getNextStartedService()));
		// The install offer is looked for in the application's record of started activities, and
		// the wait lasts until one shows up.
		Ui.waitFor("the install offer", () -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// The downloaded package must lie under external storage and must not be empty.
		assertTrue(apk.getPath().startsWith(Environment.getExternalStorageDirectory().getPath()));
		assertTrue(apk.length() > 0);
	}
}
