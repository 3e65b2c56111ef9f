/*
 * Drives the Mini tab of MainActivity under Robolectric against StubServer, checking paging,
 * pull-to-refresh, playing inside a row, sharing and the cover cache. The @Before method starts
 * the server and installs a ShadowMediaPlayer media-info provider that records every DataSource a
 * player is given. It then opens the tab and waits until the first 15 rows are bound, so every
 * test starts from that state. The helpers row, last and tap read the adapter's films, the latest
 * source played and a tapped row's MyTextureView, whose getCurrentState the tests poll. Waits use
 * Ui.waitForRows because rows fetch their covers on AsyncTask's pool.
 */
package cn.com.mitano.vfilm.xh_zgwdy.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.com.mitano.vfilm.xh_zgwdy.entity.NewsVideo;
import cn.com.mitano.vfilm.xh_zgwdy.util.MyTextureView;
import stubserver.StubServer;
import zrc.widget.ZrcListView;

/** The Mini tab: its list, playing inside a row, and sharing a row. */
@RunWith(RobolectricTestRunner.class)
public class MiniTabTest {
	/**
	 * Filled by the provider in call order, so last() is the most recent request; JUnit makes a
	 * new instance per test, so the list never carries over.
	 */
	private final List<DataSource> played = new ArrayList<DataSource>();
	private String server;
	private MainActivity activity;
	private ZrcListView list;

	@Before
	public void openMiniTab() {
		server = StubServer.start();
		// Every source reports a 5000 ms duration with no preparation delay, so settle(6000) in
		// tappingRowsPlaysPausesAndStops runs playback past its end.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			return new ShadowMediaPlayer.MediaInfo(5000, 0);
		});
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The tab is switched before lv_mini is looked up, and the wait below starts only after
		// that click.
		activity.findViewById(R.id.layout_bottom3).performClick();
		list = (ZrcListView) activity.findViewById(R.id.lv_mini);
		// The adapter check comes first so getCount is read only once the list is bound; 15 rows
		// is the first page every test relies on.
		Ui.waitForRows("the first page", () -> list.getAdapter() != null && list.getCount() == 15);
	}

	@Test
	public void listPagesAndRefreshes() {
		// By the time the first page is shown, the loading view must be gone, and row 0's name
		// label must show the adapter's first title.
		assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
		assertEquals(row(0).getTitle(), ((TextView) list.getChildAt(0).findViewById(R.id.tv_shortvideo_item_name)).getText());
		list.setSelection(14); // reach the end: the next page (2 of the 17 films) joins
		Ui.waitForRows("the second page", () -> list.getCount() == 17);
		// Going back to the top first makes selecting 16 a new arrival at the end, so the list
		// asks again and gets the toast instead of rows.
		list.setSelection(0);
		list.setSelection(16); // the end again: no more
		Ui.waitForRows("no more", () -> "没有数据了".equals(ShadowToast.getTextOfLatestToast()));
		list.setSelection(0);
		Ui.waitForRows("the top", () -> list.getFirstVisiblePosition() == 0);
		Ui.pull(list, true); // a pull down at the top: page 1 replaces the rows
		Ui.waitForRows("page 1 again", () -> list.getCount() == 15);
		// After 600 ms more of screen time the count is read again, so a late page landing after
		// the refresh would fail the test.
		Ui.settle(600);
		assertEquals(15, list.getCount());
	}

	@Test
	public void tappingRowsPlaysPausesAndStops() {
		MyTextureView first = tap(0);
		Ui.waitForRows("the first row playing", () -> first.getCurrentState() == 3);
		// The expected source is the server base plus the film id in a fixed mp4 path, compared
		// with the latest source handed to any player.
		assertEquals(DataSource.toDataSource(server + "d/file/movie/" + row(0).getId() + "/1/mp4/1_1.mp4"), last());
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.ivPlay).getVisibility());
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.iv_shortvideo_item_cover).getVisibility());
		tap(0);
		assertEquals(4, first.getCurrentState()); // paused
		tap(0);
		assertEquals(3, first.getCurrentState()); // resumed
		// 6000 ms is past the 5000 ms duration the provider reports, so the player reaches its end
		// state.
		Ui.settle(6000);
		assertEquals(5, first.getCurrentState()); // ended
		tap(0);
		assertEquals(3, first.getCurrentState()); // played again
		// Tapping a second row must both start it and stop the first, which the next two
		// assertions check.
		MyTextureView second = tap(1);
		Ui.waitForRows("the second row playing", () -> second.getCurrentState() == 3);
		assertEquals(DataSource.toDataSource(server + "d/file/movie/" + row(1).getId() + "/1/mp4/1_1.mp4"), last());
		assertEquals(0, first.getCurrentState()); // the first row stopped
		// Leaving the tab must stop whatever row is playing.
		activity.findViewById(R.id.layout_bottom0).performClick(); // another tab
		Ui.settle(100);
		assertEquals(0, second.getCurrentState());
	}

	/** A row scrolled just out of sight plays on; tapping another row stops it. */
	@Test
	public void tappingAnotherRowStopsOneOutOfSight() {
		MyTextureView first = tap(0);
		Ui.waitForRows("the first row playing", () -> first.getCurrentState() == 3);
		// Selecting position 1 scrolls row 0 off the top while it keeps playing.
		list.setSelection(1);
		Ui.waitForRows("the first row out of sight", () -> list.getFirstVisiblePosition() == 1);
		// tap subtracts the first visible position, so position 2 maps to child 1 here.
		MyTextureView third = tap(2);
		Ui.waitForRows("the third row playing", () -> third.getCurrentState() == 3);
		assertEquals(0, first.getCurrentState());
	}

	@Test
	public void shareHandsTheFilmToTheShareSheet() {
		// Drains every activity started during setup, so the next started activity read is the one
		// the share click starts.
		while (shadowOf(activity).getNextStartedActivity() != null) {
		}
		list.getChildAt(0).findViewById(R.id.ivShare).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the real SEND intent in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(row(0).getTitle(), send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The text is the title and the title URL joined with no separator.
		assertEquals(row(0).getTitle() + row(0).getTitleurl(), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** A row recycled for a film whose cover is on file keeps that cover when the film before's cover comes late. */
	@Test
	public void lateCoverSkipsARecycledRow() {
		// Calls getView directly, so row binding is tested without scrolling.
		ListAdapter adapter = list.getAdapter();
		File first = cover(row(0)), second = cover(row(1));
		// Binding row 1 makes sure film 1's cover is requested as well as film 0's, which is
		// already on screen.
		adapter.getView(1, null, list);
		Ui.waitForRows("both covers saved", () -> first.exists() && second.exists());
		// With film 0's file gone, binding film 0 starts a new download that finishes after the
		// row is reused.
		first.delete();
		View view = adapter.getView(0, null, list); // the first film's cover downloads again
		// Reusing view for film 1, whose cover is on file, sets that cover at once; film 0's late
		// download must then leave it alone.
		adapter.getView(1, view, list); // the row recycled for the second film
		ImageView cover = (ImageView) view.findViewById(R.id.iv_shortvideo_item_cover);
		Drawable shown = cover.getDrawable();
		Ui.waitForRows("the first cover saved", first::exists);
		// assertSame checks for the very same Drawable, so any replacement by the late cover
		// fails, even one that looks alike.
		assertSame(shown, cover.getDrawable());
	}

	/** Where the list keeps a film's cover. */
	private static File cover(NewsVideo film) {
		// Maps titlepic into the cache: "/d/file/titlepic/x.jpg" becomes external storage plus
		// "vfilm/Img/d/file/titlepic/x.xml".
		return new File(Environment.getExternalStorageDirectory(), "vfilm/Img" + film.getTitlepic().replace(".jpg", ".xml"));
	}

	@Test
	public void coversCutHalfwayAreNotKeptAndOnesWithoutALengthShow() {
		File covers = new File(Environment.getExternalStorageDirectory(), "vfilm/Img/d/file/titlepic");
		// The file count before any cut download is the baseline; a partly written file kept by
		// mistake would raise it.
		int cached = covers.list().length;
		StubServer.sendPictures = "cut"; // every picture's line drops halfway
		try {
			list.setSelection(14); // the rows at the end ask for their covers
			Ui.waitForRows("the second page", () -> list.getCount() == 17);
			assertEquals(cached, covers.list().length);
			// Switched only after the count check, so the rows bound again below download whole
			// pictures sent without a length.
			StubServer.sendPictures = "chunked"; // whole, with no length given
			list.setSelection(0);
			Ui.settle();
			// Rebinding the end rows makes them ask for their covers again, and the count must
			// grow past the baseline.
			list.setSelection(16); // bound again, they ask once more
			Ui.waitForRows("their covers", () -> covers.list().length > cached);
		} finally {
			// sendPictures is static, so it is reset even on failure to keep later tests getting
			// normal pictures.
			StubServer.sendPictures = null;
		}
	}

	private NewsVideo row(int position) {
		return (NewsVideo) list.getAdapter().getItem(position);
	}

	/**
	 * Throws IndexOutOfBoundsException if no source has been requested yet.
	 */
	private DataSource last() {
		return played.get(played.size() - 1);
	}

	/**
	 * The child index is the position minus the first visible one, and assertNotNull fails if that
	 * row is not laid out. settle(0) runs the click's due tasks without moving the clock, and the
	 * returned view lets callers poll the row's player state.
	 */
	private MyTextureView tap(int position) {
		View view = list.getChildAt(position - list.getFirstVisiblePosition());
		assertNotNull(view);
		list.performItemClick(view, position, position);
		Ui.settle(0);
		return (MyTextureView) view.findViewById(R.id.textureView);
	}
}
