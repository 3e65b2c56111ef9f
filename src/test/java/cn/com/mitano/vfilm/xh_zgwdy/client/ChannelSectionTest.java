/*
 * Runs the app against StubServer under Robolectric. Each test starts from MainActivity's bottom
 * tabs, then builds the channel or section screen from the intent the tap started. It checks what
 * the grids load, how they page and refresh with pulls, which extras a film tap sends to
 * VideoDetail, and how cover pictures are bound and cached on external storage. Ui's wait helpers
 * poll conditions that background requests make true.
 */
package cn.com.mitano.vfilm.xh_zgwdy.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import cn.com.mitano.vfilm.xh_zgwdy.adapter.SectionSecondAdapter;
import cn.com.mitano.vfilm.xh_zgwdy.entity.NewsChannel;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // covers decode as on a device, half-downloaded ones too
public class ChannelSectionTest {

	private MainActivity main;

	@Before
	public void setUp() {
		StubServer.start();
		// setup() carries the activity through create, start and resume, so the tabs and their
		// grids exist when settle returns.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Ui.settle();
	}

	/** Taps the grid cell at this position in the tab's grid and returns what it started. */
	private Intent tapTab(int tab, int grid, int position) {
		main.findViewById(tab).performClick();
		Ui.settle();
		GridView view = (GridView) main.findViewById(grid);
		// The position is also passed as the item id. getNextStartedActivity then returns the
		// intent the grid's click handler started.
		view.performItemClick(view.getChildAt(position), position, position);
		return shadowOf(main).getNextStartedActivity();
	}

	private static int count(PullToRefreshGridView grid) {
		// Counts 0 before the screen has set an adapter, so waitFor can poll from the start.
		return grid.getRefreshableView().getAdapter() == null ? 0 : grid.getRefreshableView().getAdapter().getCount();
	}

	private static String title(PullToRefreshGridView grid, int position, int titleId) {
		// Binds a fresh cell with no view to reuse, so the title can be read for any position, on
		// screen or not. Binding a cell also asks for its cover.
		View cell = grid.getRefreshableView().getAdapter().getView(position, null, grid.getRefreshableView());
		return ((TextView) cell.findViewById(titleId)).getText().toString();
	}

	/** Pulls up past the last page (20 films a page: 22 show, then "没有数据了"), then down to reload page 1. */
	private static void pagesAndRefreshes(PullToRefreshGridView grid) {
		Ui.waitFor("the first page", () -> count(grid) == 20);
		GridView cells = grid.getRefreshableView();
		// The last film is selected so the pull that follows counts as reaching the end. The
		// second page adds only 2 films, so 20 becomes 22.
		cells.setSelection(19);
		Ui.settle();
		Ui.pull(grid, false);
		Ui.waitFor("the second page", () -> count(grid) == 22 && !grid.isRefreshing());
		cells.setSelection(21);
		Ui.settle();
		// Reset so the toast checked next can only come from this third pull.
		ShadowToast.reset();
		Ui.pull(grid, false);
		assertEquals("没有数据了", ShadowToast.getTextOfLatestToast());
		// Back at the top, so the pull that follows is a refresh; it must bring the list back to
		// the 20 films of page 1.
		cells.setSelection(0);
		Ui.settle();
		Ui.pull(grid, true);
		Ui.waitFor("the reloaded first page", () -> count(grid) == 20 && !grid.isRefreshing());
	}

	/** Taps the first film cell and checks VideoDetail gets that film. */
	private static void assertOpensFirstFilm(Activity screen, PullToRefreshGridView grid, String title) {
		GridView cells = grid.getRefreshableView();
		cells.performItemClick(cells.getChildAt(0), 0, 0);
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(VideoDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(title, detail.getStringExtra("title"));
		// These extras must be present and non-empty, while the title must equal the tapped
		// cell's.
		for (String extra : new String[] { "id", "classid", "titlepic" }) {
			assertFalse(extra, detail.getStringExtra(extra).isEmpty());
		}
	}

	@Test
	public void channelOpensNewestAndHotPagesThatPageRefreshAndOpenFilms() {
		Intent intent = tapTab(R.id.layout_bottom1, R.id.gv_fragment_channel, 0);
		assertEquals(ChannelFragmentActivity.class.getName(), intent.getComponent().getClassName());
		// The first channel cell of the stub data sends classid "315" and the title "爱情".
		assertEquals("315", intent.getStringExtra("classid"));
		assertEquals("爱情", intent.getStringExtra("title"));

		ActivityController<ChannelFragmentActivity> controller = Robolectric.buildActivity(ChannelFragmentActivity.class, intent).setup();
		ChannelFragmentActivity channel = controller.get();
		PullToRefreshGridView newest = (PullToRefreshGridView) channel.findViewById(R.id.new_pull_refresh_grid);
		PullToRefreshGridView hot = (PullToRefreshGridView) channel.findViewById(R.id.hot_pull_refresh_grid);
		// The newest and hot grids load separately, and both must reach a full first page of 20.
		Ui.waitFor("both pages", () -> count(newest) == 20 && count(hot) == 20);
		// The loading view is hidden once the first pages have arrived.
		assertEquals(View.GONE, channel.findViewById(R.id.ll_loading).getVisibility());
		assertEquals("初恋的味道", title(newest, 0, R.id.tv_fragment_channel_item_title));
		assertEquals("最长的电影", title(hot, 0, R.id.tv_fragment_channel_item_title));
		pagesAndRefreshes(newest);
		assertOpensFirstFilm(channel, newest, "初恋的味道");
		Activity turned = controller.recreate().get(); // the phone turned: the screen is made again, with both pages
		Ui.waitFor("both pages again", () -> count((PullToRefreshGridView) turned.findViewById(R.id.new_pull_refresh_grid)) == 20
				&& count((PullToRefreshGridView) turned.findViewById(R.id.hot_pull_refresh_grid)) == 20);
	}

	@Test
	public void sectionOpensItsFilmsThatPageRefreshAndOpenFilms() {
		// The section tab's grid already holds 22 sections before anything is tapped.
		assertEquals(22, ((GridView) main.findViewById(R.id.gv_fragment_section)).getCount());
		Intent intent = tapTab(R.id.layout_bottom2, R.id.gv_fragment_section, 0);
		assertEquals(SectionSecondActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("204", intent.getStringExtra("classid"));

		SectionSecondActivity section = Robolectric.buildActivity(SectionSecondActivity.class, intent).setup().get();
		assertEquals("中国梦微电影", ((TextView) section.findViewById(R.id.tvSectionSecond)).getText().toString());
		PullToRefreshGridView grid = (PullToRefreshGridView) section.findViewById(R.id.pull_refresh_grid);
		pagesAndRefreshes(grid);
		assertTrue(section.findViewById(R.id.ll_loading).getVisibility() == View.GONE);
		assertEquals("中国梦·匠心", title(grid, 0, R.id.tv_section_item_title));
		assertOpensFirstFilm(section, grid, "中国梦·匠心");
	}

	/** With no server answering, the channel's and the section's loading views go and a pull ends. */
	@Test
	public void aFailedRequestEndsTheLoadingAndThePull() {
		// Port 1 refuses connections, so every request of both screens fails.
		System.setProperty("vfilm.server", "http://127.0.0.1:1/"); // nothing answers there
		// Both screens are built from this one intent instead of from a tap.
		Intent intent = new Intent().putExtra("classid", "315").putExtra("title", "爱情");
		Activity channel = Robolectric.buildActivity(ChannelFragmentActivity.class, intent).setup().get();
		endsTheLoadingAndThePull(channel, (PullToRefreshGridView) channel.findViewById(R.id.new_pull_refresh_grid));
		Activity section = Robolectric.buildActivity(SectionSecondActivity.class, intent).setup().get();
		endsTheLoadingAndThePull(section, (PullToRefreshGridView) section.findViewById(R.id.pull_refresh_grid));
	}

	private static void endsTheLoadingAndThePull(Activity screen, PullToRefreshGridView grid) {
		// A failed request must still hide the loading view and end a refresh pull; otherwise
		// these waits time out.
		Ui.waitFor("the loading view hidden", () -> screen.findViewById(R.id.ll_loading).getVisibility() == View.GONE);
		Ui.pull(grid, true);
		Ui.waitFor("the pull ended", () -> !grid.isRefreshing());
	}

	/** A cell rebound for a new list shows the placeholder while its cover downloads, and no late cover of another film. */
	@Test
	public void reboundSectionCellShowsOnlyItsOwnCover() {
		Intent intent = tapTab(R.id.layout_bottom2, R.id.gv_fragment_section, 0);
		SectionSecondActivity section = Robolectric.buildActivity(SectionSecondActivity.class, intent).setup().get();
		GridView cells = ((PullToRefreshGridView) section.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
		// More than one child means at least two cells are laid out, so covers for films 0 and 1
		// have been asked for.
		Ui.waitForRows("the first page", () -> cells.getAdapter() != null && cells.getChildCount() > 1);
		ArrayList<NewsChannel> films = new ArrayList<NewsChannel>();
		for (int i = 0; i < cells.getCount(); i++) {
			films.add((NewsChannel) cells.getItemAtPosition(i));
		}
		File second = cover(films.get(1));
		Ui.waitForRows("the covers saved", () -> cover(films.get(0)).exists() && second.exists());
		// With its cached file gone, the second film's cover must be downloaded again on its next
		// bind.
		second.delete();
		// A separate adapter over the same films, so the test decides exactly when cells are
		// rebound.
		SectionSecondAdapter adapter = new SectionSecondAdapter(section, films);
		ImageView image = (ImageView) adapter.getView(0, null, cells).findViewById(R.id.iv_section_item_cover);
		ArrayList<NewsChannel> swapped = new ArrayList<NewsChannel>(films);
		Collections.swap(swapped, 0, 1);
		// Swapping films 0 and 1 rebinds position 0 to the film whose cover is missing. The cell
		// must then show the placeholder rather than the first film's cover.
		adapter.onDataChange(swapped);
		adapter.getView(0, null, cells); // the cell now for the second film, whose cover downloads
		assertEquals(R.drawable.defult_list_img, shadowOf(image.getDrawable()).getCreatedFromResId());
		// Position 0 goes back to the first film before the second film's download ends.
		adapter.onDataChange(films);
		adapter.getView(0, null, cells); // and for the first again before that cover came
		Drawable shown = image.getDrawable();
		Ui.waitForRows("the second cover saved", second::exists);
		// Once the second cover is saved, the cell still shows the same drawable, so the late
		// download did not land in a cell that now shows another film.
		assertSame(shown, image.getDrawable());
	}

	private static File cover(NewsChannel film) {
		// The cached copy keeps the titlepic's path but swaps ".jpg" for ".xml", so ".../x.jpg" is
		// kept as "vfilm/Img/.../x.xml".
		return new File(Environment.getExternalStorageDirectory(), "vfilm/Img/" + film.getTitlepic().replace(".jpg", ".xml"));
	}

	@Test
	public void coversCutHalfwayAreNotKeptAsCached() {
		// The folder where titlepic covers are cached; it must be empty at the end of the test.
		File covers = new File(Environment.getExternalStorageDirectory(), "vfilm/Img/d/file/titlepic");
		StubServer.sendPictures = "cut"; // every picture's line drops halfway
		try {
			Ui.waitForRows("no picture still downloading", () -> true); // an earlier test's lands in this one's card
			MainActivity.RecursionDeleteFile(covers);
			ChannelFragmentActivity channel = Robolectric.buildActivity(ChannelFragmentActivity.class,
					tapTab(R.id.layout_bottom1, R.id.gv_fragment_channel, 0)).setup().get();
			PullToRefreshGridView newest = (PullToRefreshGridView) channel.findViewById(R.id.new_pull_refresh_grid);
			PullToRefreshGridView hot = (PullToRefreshGridView) channel.findViewById(R.id.hot_pull_refresh_grid);
			Ui.waitForRows("both pages", () -> count(newest) == 20 && count(hot) == 20);
			for (int i = 0; i < 20; i++) { // each hot cell bound asks for its cover
				title(hot, i, R.id.tv_fragment_channel_item_title);
			}
			SectionSecondActivity section = Robolectric.buildActivity(SectionSecondActivity.class,
					tapTab(R.id.layout_bottom2, R.id.gv_fragment_section, 0)).setup().get();
			PullToRefreshGridView grid = (PullToRefreshGridView) section.findViewById(R.id.pull_refresh_grid);
			Ui.waitForRows("the section's films", () -> count(grid) == 20);
			// Every picture was cut off partway, so no cover file may have stayed in the cache
			// folder after all these binds.
			assertEquals(0, covers.list().length);
		} finally {
			// The stub setting is static, so it is cleared even when the test fails, and later
			// tests get whole pictures.
			StubServer.sendPictures = null;
		}
	}
}
