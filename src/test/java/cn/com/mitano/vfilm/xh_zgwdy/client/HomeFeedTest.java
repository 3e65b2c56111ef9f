/*
 * Starts MainActivity's home feed against the stub server and walks its list: slideshow, daily
 * hot, ad banner, eight channel blocks, then pull to refresh. row scrolls an adapter position into
 * view and returns its child, text reads a TextView, and assertOpensFilm clicks a view and checks
 * the VideoDetail intent it started. Other tests cut picture downloads to check the cover cache,
 * use queued to hold back FragmentMain's handler replies and reorder them, point the app at a
 * closed port, and hand initfirstpage a short slideshow directly. The activity and list fields are
 * shared by the helpers, and each test sets them before use.
 */
package cn.com.mitano.vfilm.xh_zgwdy.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.mitano.vfilm.xh_zgwdy.entity.NewsHuandt;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // covers decode as on a device, half-downloaded ones too
public class HomeFeedTest {

	/**
	 * row and assertOpensFilm both read these, so a test must set them before calling either.
	 */
	private MainActivity activity;
	private ListView list;

	/** The home list's row at this adapter position, scrolled into view. */
	private View row(int position) {
		// Header views come before the adapter's rows, so the position is shifted by their count
		// before it is selected.
		list.setSelection(position + list.getHeaderViewsCount());
		Ui.settle();
		// The child index counts from the first visible row: with one header, position 3 is
		// selected as 4, becomes the first visible row, and is child 0.
		return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private void assertOpensFilm(View tapped, String title) {
		tapped.performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoDetail.class.getName(), intent.getComponent().getClassName());
		assertEquals(title, intent.getStringExtra("title"));
		for (String extra : new String[] { "id", "classid", "titlepic" }) {
			// id, classid and titlepic must each be non-empty, and the extra's name is the failure
			// message.
			assertFalse(extra, intent.getStringExtra(extra).isEmpty());
		}
	}

	/** Taps the slide the slideshow is on: it opens its film, which the title under the slideshow names. */
	private void assertSlideOpensTitledFilm(View slides) {
		ViewPager pager = (ViewPager) slides.findViewById(R.id.main_item_viewpager);
		// Each check idles the main looper for one second between two readings, so every poll
		// costs a second of virtual time.
		Ui.waitFor("the slide at rest", () -> { // no page change begun or under way for a second
			pager.computeScroll(); // steps a page change's scroll, as drawing a frame does on a device
			String before = pager.getScrollX() + text(slides, R.id.mainhot_title);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			pager.computeScroll();
			// At rest means scroll and title unchanged over that second and the scroll on a whole
			// page: with a 480-pixel pager, 960 passes and 700 does not.
			return before.equals(pager.getScrollX() + text(slides, R.id.mainhot_title))
					&& pager.getScrollX() % pager.getWidth() == 0;
		});
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The slide on screen is the child whose left edge equals the scroll offset, which
			// need not be the child at the current item's index.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				assertOpensFilm(pager.getChildAt(i), text(slides, R.id.mainhot_title));
				return;
			}
		}
		throw new AssertionError("no slide on screen");
	}

	@Test
	public void homeFeedShowsEveryPartOpensFilmsAndRefreshes() {
		StubServer.start();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		PullToRefreshListView ptr = (PullToRefreshListView) activity.findViewById(R.id.lvMain);
		list = ptr.getRefreshableView();
		// The list loads in the background, so the test waits for an adapter that has rows.
		Ui.waitFor("the home list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		assertEquals(View.GONE, activity.findViewById(R.id.ll_loading).getVisibility());

		// slideshow: six films, the title under it follows the slide, and it moves on by itself
		View slides = row(0);
		ViewPager pager = (ViewPager) slides.findViewById(R.id.main_item_viewpager);
		assertSlideOpensTitledFilm(slides);
		int at = pager.getCurrentItem(); // the slideshow may already have moved on while the list loaded
		String title = text(slides, R.id.mainhot_title);
		// Five seconds of idled main-looper time must bring exactly one automatic advance, from at
		// to at + 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(at + 1, pager.getCurrentItem());
		assertNotEquals(title, text(slides, R.id.mainhot_title));
		int[] dots = { R.id.v_dot0, R.id.v_dot1, R.id.v_dot2, R.id.v_dot3, R.id.v_dot4, R.id.v_dot5 };
		// The lit dot is taken modulo six: at 5, the next item is 6, which lights dot 0.
		assertEquals(R.drawable.dot_white,
				shadowOf(slides.findViewById(dots[(at + 1) % 6]).getBackground()).getCreatedFromResId());

		// daily hot: four films
		View hot = row(1);
		for (int id : new int[] { R.id.tvTitle1, R.id.tvTitle2, R.id.tvTitle3, R.id.tvTitle4 }) {
			assertFalse(text(hot, id).isEmpty());
		}
		assertOpensFilm(hot.findViewById(R.id.iv1), text(hot, R.id.tvTitle1));

		// the ad banner opens its address
		row(2).findViewById(R.id.ivGG).performClick();
		Intent ad = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, ad.getAction());
		// The ad address is the stub server's base plus the ad path; start() is called again to
		// get that base.
		assertEquals(StubServer.start() + "ad/9001.html", ad.getDataString());

		// the eight channel blocks, six films each; "更多" opens the channel
		String[] blocks = { "爱情", "动作", "搞笑", "校园", "城市", "励志", "剧情", "其他" };
		int[] titles = { R.id.tvTitle1, R.id.tvTitle2, R.id.tvTitle3, R.id.tvTitle4, R.id.tvTitle5, R.id.tvTitle6 };
		// Rows 3 to 10 are the channel blocks that follow slideshow, daily hot and ad, eleven rows
		// in all.
		for (int b = 0; b < blocks.length; b++) {
			View block = row(3 + b);
			assertEquals(blocks[b], text(block, R.id.tvTitle));
			for (int id : titles) {
				assertFalse(text(block, id).isEmpty());
			}
		}
		View love = row(3);
		assertOpensFilm(love.findViewById(R.id.iv6), text(love, R.id.tvTitle6));
		love.findViewById(R.id.tvMore).performClick();
		Intent more = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChannelFragmentActivity.class.getName(), more.getComponent().getClassName());
		// The first block's more link carries classid 315 and the block's heading as its title.
		assertEquals("315", more.getStringExtra("classid"));
		assertEquals("爱情", more.getStringExtra("title"));

		// covers come from the server into the SD card cache
		File covers = new File(Environment.getExternalStorageDirectory(), "vfilm/Img/d/file");
		// A non-empty azdt/1001.xml shows a cover was actually written, not just created.
		Ui.waitFor("cached covers", () -> new File(covers, "azdt/1001.xml").length() > 0);

		// pull to refresh loads the home feed again
		ListAdapter before = list.getAdapter();
		// The list goes back to the top before the pull gesture starts.
		row(0);
		Ui.pull(ptr, true);
		Ui.waitFor("the reloaded list", () -> list.getAdapter() != before && !ptr.isRefreshing());
		assertNotSame(before, list.getAdapter());
		assertSlideOpensTitledFilm(row(0));
		assertTrue(list.getAdapter().getCount() > 10);
	}

	@Test
	public void coversCutHalfwayAreNotKeptAsCached() {
		StubServer.start();
		File pictures = new File(Environment.getExternalStorageDirectory(), "vfilm/Img/d/file");
		StubServer.sendPictures = "cut"; // every picture's line drops halfway
		try {
			Ui.waitForRows("no picture still downloading", () -> true); // an earlier test's lands in this one's card
			// With the whole picture cache cleared, any file left afterwards came from this test's
			// cut downloads.
			MainActivity.RecursionDeleteFile(pictures);
			activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			list = ((PullToRefreshListView) activity.findViewById(R.id.lvMain)).getRefreshableView();
			Ui.waitForRows("the home list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
			row(3); // the slideshow, the daily hot films and the first channel block ask for their pictures
			Ui.waitForRows("the pictures' downloads", () -> true);
			for (String folder : new String[] { "azdt", "shutu", "titlepic" }) {
				// The folder name is the failure message, so a leftover half file points to the
				// kind of row that kept it.
				assertEquals(folder, 0, new File(pictures, folder).list().length);
			}
		} finally {
			StubServer.sendPictures = null;
		}
	}

	/** Waits for worker threads' replies to queue up, without handling any. */
	private static void queued(Handler handler, int... whats) throws InterruptedException {
		// One deadline covers every awaited code: twenty seconds in total, polled every twenty
		// milliseconds.
		long end = System.currentTimeMillis() + 20000;
		for (int what : whats) {
			// hasMessages only looks at the queue, so the replies wait there unhandled for the
			// caller to remove or let run.
			while (!handler.hasMessages(what)) {
				assertTrue("no reply " + what, System.currentTimeMillis() < end);
				Thread.sleep(20);
			}
		}
	}

	@Test
	public void listShowsWhicheverReplyComesLastAndTheAdIsAskedOnce() throws Exception {
		StubServer.start();
		final int hdt = 0, mrrb = 2, ad = 4; // FragmentMain's reply messages
		// Stopping after create and start lets the fragment's requests go out while the test still
		// decides when the rest of the lifecycle runs.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start();
		FragmentMain home = (FragmentMain) controller.get().getSupportFragmentManager().findFragmentById(R.id.Fragment1);
		// hdt, mrrb and ad are message codes 0, 2 and 4; all three must be queued before the test
		// reorders them.
		queued(home.handler, hdt, mrrb, ad);
		home.handler.removeMessages(hdt); // the slideshow and ad replies come after the channel blocks
		home.handler.removeMessages(ad);
		controller.postCreate(null).resume().visible();
		View loading = controller.get().findViewById(R.id.ll_loading);
		// Once mrrb is handled the loading view hides, even though the slideshow and ad are still
		// missing.
		Ui.waitFor("the channel blocks' reply handled", () -> loading.getVisibility() == View.GONE);
		ListView shown = ((PullToRefreshListView) controller.get().findViewById(R.id.lvMain)).getRefreshableView();
		assertNull(shown.getAdapter()); // not yet: the slideshow and the ad are missing
		// ad and hdt arrive after the channel blocks, and the list must appear once the last of
		// them comes in.
		home.handler.sendEmptyMessage(ad);
		home.handler.sendEmptyMessage(hdt);
		Ui.settle();
		// Eleven rows, not counting headers and footers: slideshow, daily hot, ad and the eight
		// channel blocks.
		assertEquals(11, shown.getAdapter().getCount() - shown.getHeaderViewsCount() - shown.getFooterViewsCount());
		// After a short wait no new ad message may be queued, so building the list did not ask for
		// the ad again.
		Thread.sleep(300);
		assertFalse(home.handler.hasMessages(ad));
	}

	/** With no server answering, the loading view goes, and a pull (before any list came) tries again and ends. */
	@Test
	public void aFailedLoadEndsTheLoadingAndAPullTriesAgain() {
		System.setProperty("vfilm.server", "http://127.0.0.1:1/"); // nothing answers there
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		PullToRefreshListView ptr = (PullToRefreshListView) activity.findViewById(R.id.lvMain);
		// A failed request must still hide the loading view.
		Ui.waitFor("the loading view hidden", () -> activity.findViewById(R.id.ll_loading).getVisibility() == View.GONE);
		Ui.pull(ptr, true);
		// The pull comes before any list arrived, and its refresh indicator must stop once that
		// retry fails too.
		Ui.waitFor("the pull ended", () -> !ptr.isRefreshing());
	}

	@Test
	public void aSlideshowOfFewerThanSixFilmsShowsThem() {
		StubServer.start();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		FragmentMain home = (FragmentMain) activity.getSupportFragmentManager().findFragmentById(R.id.Fragment1);
		ArrayList<NewsHuandt> slides = new ArrayList<NewsHuandt>();
		for (String title : new String[] { "甲", "乙", "丙" }) { // the server had three
			NewsHuandt slide = new NewsHuandt();
			slide.setTitle(title);
			slide.setHuandt("null"); // no picture
			slides.add(slide);
		}
		ArrayList<View> dots = new ArrayList<View>();
		for (int i = 0; i < 6; i++) {
			dots.add(new View(activity));
		}
		TextView title = new TextView(activity);
		ViewPager pager = new ViewPager(activity);
		// initfirstpage gets six dots but only three slides, and the title must still follow the
		// pager.
		home.initfirstpage(title, pager, dots, slides);
		pager.setCurrentItem(4);
		// Item 4 of three slides is slide 4 mod 3 = 1, which is 乙.
		assertEquals("乙", title.getText().toString());
	}
}
