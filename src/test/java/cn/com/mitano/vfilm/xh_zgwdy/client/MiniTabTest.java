package cn.com.mitano.vfilm.xh_zgwdy.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.com.mitano.vfilm.xh_zgwdy.entity.NewsVideo;
import cn.com.mitano.vfilm.xh_zgwdy.util.MyTextureView;
import stubserver.StubServer;
import zrc.widget.ZrcListView;

/** The Mini tab (issue 7): its list, playing inside a row, and sharing a row. */
@RunWith(RobolectricTestRunner.class)
public class MiniTabTest {
	private final List<DataSource> played = new ArrayList<DataSource>();
	private String server;
	private MainActivity activity;
	private ZrcListView list;

	@Before
	public void openMiniTab() throws Exception {
		server = StubServer.start();
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			return new ShadowMediaPlayer.MediaInfo(5000, 0);
		});
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.layout_bottom3).performClick();
		list = (ZrcListView) activity.findViewById(R.id.lv_mini);
		waitFor(() -> list.getAdapter() != null && list.getCount() == 15);
	}

	@Test
	public void listPagesAndRefreshes() throws Exception {
		assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
		assertEquals(row(0).getTitle(), ((TextView) list.getChildAt(0).findViewById(R.id.tv_shortvideo_item_name)).getText());
		list.setSelection(14); // reach the end: the next page (2 of the 17 films) joins
		waitFor(() -> list.getCount() == 17);
		list.setSelection(0);
		list.setSelection(16); // the end again: no more
		waitFor(() -> "没有数据了".equals(ShadowToast.getTextOfLatestToast()));
		list.setSelection(0);
		waitFor(() -> list.getFirstVisiblePosition() == 0);
		pull(100, 500); // a pull down at the top: page 1 replaces the rows
		waitFor(() -> list.getCount() == 15);
		idle(600);
		assertEquals(15, list.getCount());
	}

	@Test
	public void tappingRowsPlaysPausesAndStops() throws Exception {
		MyTextureView first = tap(0);
		waitFor(() -> first.getCurrentState() == 3);
		assertEquals(DataSource.toDataSource(server + "d/file/movie/" + row(0).getId() + "/1/mp4/1_1.mp4"), last());
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.ivPlay).getVisibility());
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.iv_shortvideo_item_cover).getVisibility());
		tap(0);
		assertEquals(4, first.getCurrentState()); // paused
		tap(0);
		assertEquals(3, first.getCurrentState()); // resumed
		idle(6000);
		assertEquals(5, first.getCurrentState()); // ended
		tap(0);
		assertEquals(3, first.getCurrentState()); // played again
		MyTextureView second = tap(1);
		waitFor(() -> second.getCurrentState() == 3);
		assertEquals(DataSource.toDataSource(server + "d/file/movie/" + row(1).getId() + "/1/mp4/1_1.mp4"), last());
		assertEquals(0, first.getCurrentState()); // the first row stopped
		activity.findViewById(R.id.layout_bottom0).performClick(); // another tab
		idle(100);
		assertEquals(0, second.getCurrentState());
	}

	@Test
	public void shareHandsTheFilmToTheShareSheet() throws Exception {
		while (shadowOf(activity).getNextStartedActivity() != null) {
		}
		list.getChildAt(0).findViewById(R.id.ivShare).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(row(0).getTitle(), send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(row(0).getTitle() + row(0).getTitleurl(), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	private NewsVideo row(int position) {
		return (NewsVideo) list.getAdapter().getItem(position);
	}

	private DataSource last() {
		return played.get(played.size() - 1);
	}

	private MyTextureView tap(int position) throws Exception {
		View view = list.getChildAt(position - list.getFirstVisiblePosition());
		assertNotNull(view);
		list.performItemClick(view, position, position);
		idle(0);
		return (MyTextureView) view.findViewById(R.id.textureView);
	}

	private void pull(int fromY, int toY) throws Exception {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Runs the main looper (and lets worker threads answer) until the condition holds; it pauses while a row's
	 * picture is being written (Robolectric's BitmapFactory throws on a half-written file, where Android's gives null).
	 */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 30000;
		ThreadPoolExecutor pictures = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		for (int settled = 0; settled < 3; ) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			Thread.sleep(20);
			if (pictures.getActiveCount() > 0 || !pictures.getQueue().isEmpty()) {
				settled = 0; // the looper waits while a picture is being written
			} else {
				idle(50);
				settled = condition.call() ? settled + 1 : 0;
			}
		}
	}
}
