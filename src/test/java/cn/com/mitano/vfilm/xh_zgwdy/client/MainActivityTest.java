package cn.com.mitano.vfilm.xh_zgwdy.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.os.Looper;
import android.view.View;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void bottomTabsShowTheirFragments() {
		StubServer.start();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		int[] tabs = { R.id.layout_bottom0, R.id.layout_bottom1, R.id.layout_bottom2, R.id.layout_bottom3,
				R.id.layout_bottom4 };
		int[] containers = { R.id.Fragment1, R.id.Fragment2, R.id.Fragment3, R.id.Fragment4, R.id.Fragment5 };
		Class<?>[] kinds = { FragmentMain.class, FragmentChannel.class, FragmentSection.class, FragmentMini.class,
				FragmentUser.class };
		for (int i = 0; i < 5; i++) {
			assertTrue(kinds[i].isInstance(activity.getSupportFragmentManager().findFragmentById(containers[i])));
		}
		for (int i = 4; i >= 0; i--) {
			activity.findViewById(tabs[i]).performClick();
			for (int j = 0; j < 5; j++) {
				assertEquals(j == i ? View.VISIBLE : View.GONE, activity.findViewById(containers[j]).getVisibility());
			}
		}
	}
}
