/*
 * Drives the Search activity against StubServer. @Before opens it and waits for the hot-search
 * ranking to show rows. Tests then type into et_search, which sends requests whose replies fill
 * lvSearch and switch between recommend_layout and search_layout. NATIVE graphics mode decodes
 * real bitmaps, so a cover's pixel width can be read. assertOpens reads the next started activity
 * to check the VideoDetail extras. waitForReplies gives the request threads time without a
 * condition, for checks that something did not happen.
 */
package cn.com.mitano.vfilm.xh_zgwdy.client;

import static cn.com.mitano.vfilm.xh_zgwdy.client.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import cn.com.mitano.vfilm.xh_zgwdy.adapter.SearchVideosListAdapter;
import cn.com.mitano.vfilm.xh_zgwdy.entity.SearchVideos;
import stubserver.StubServer;

/** Search: the hot-search ranking, results for a typed word, and replies that come late. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchTest {
	private Search search;
	private ListView rank, found;
	private EditText box;

	@Before
	public void open() {
		StubServer.start();
		search = Robolectric.buildActivity(Search.class).setup().get();
		rank = (ListView) search.findViewById(R.id.lvRank);
		found = (ListView) search.findViewById(R.id.lvSearch);
		box = (EditText) search.findViewById(R.id.et_search);
		// Child count is also required, so getChildAt(0) in the tests returns a laid-out row.
		Ui.waitFor("the ranking", () -> rank.getAdapter() != null && rank.getCount() > 0 && rank.getChildCount() > 0);
	}

	@Test
	public void rankingAndResultsOpenTheirFilms() {
		for (int i = 0; i < rank.getCount(); i++) {
			// Ranks are 1-based: position i shows i + 1. A null convertView builds each row fresh,
			// so rows off screen are checked too.
			assertEquals(String.valueOf(i + 1), text(rank.getAdapter().getView(i, null, rank), R.id.tv_rank_item_numb));
		}
		View first = rank.getChildAt(0);
		rank.performItemClick(first, 0, 0);
		assertOpens(text(first, R.id.tv_rank_item_title), "243");

		// setText alone starts the search; no button is clicked.
		box.setText("毕业");
		Ui.waitFor("the results", () -> found.getAdapter() != null && found.getCount() > 0 && found.getChildCount() > 0);
		assertEquals(View.GONE, search.findViewById(R.id.recommend_layout).getVisibility());
		assertEquals(View.VISIBLE, search.findViewById(R.id.search_layout).getVisibility());
		View row = found.getChildAt(0);
		assertTrue(text(row, R.id.tv_search_item_title).contains("毕业"));
		assertTrue(text(row, R.id.tv_search_item_detail).length() > 0);
		ImageView cover = (ImageView) row.findViewById(R.id.iv_search_item_cover);
		// Polls until the cover holds a 64-pixel-wide bitmap, the server's picture; the cast
		// assumes the ImageView holds a BitmapDrawable by then.
		Ui.waitFor("the server's picture", () -> ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth() == 64);
		found.performItemClick(row, 0, 0);
		assertOpens(text(row, R.id.tv_search_item_title), ((SearchVideos) found.getItemAtPosition(0)).getClassid());

		// Emptying the box switches back to the recommend layout at once, without waiting for a
		// reply.
		box.setText("");
		assertEquals(View.VISIBLE, search.findViewById(R.id.recommend_layout).getVisibility());
		assertEquals(View.GONE, search.findViewById(R.id.search_layout).getVisibility());
		search.findViewById(R.id.back).performClick();
		assertTrue(search.isFinishing());
	}

	@Test
	public void onlyTheReplyForTheWordInTheBoxIsListedOnce() throws Exception {
		box.setText("毕业");
		// The same word set twice sends two requests, and the list must hold each film once:
		// Set.add returns false on a repeated id.
		box.setText("毕业"); // two searches for one word
		waitForReplies();
		Set<String> ids = new HashSet<String>();
		for (int i = 0; i < found.getCount(); i++) {
			assertTrue(ids.add(((SearchVideos) found.getItemAtPosition(i)).getId()));
		}
		// More than one id shows the check above ran over a real list, not a single row.
		assertTrue(ids.size() > 1);

		box.setText("城市");
		// The box is emptied before the reply for the word arrives, so that late reply must not
		// switch the screen to results.
		box.setText(""); // cleared before the reply came
		waitForReplies();
		assertEquals(View.VISIBLE, search.findViewById(R.id.recommend_layout).getVisibility());
		assertEquals(View.GONE, search.findViewById(R.id.search_layout).getVisibility());
	}

	/** New results in the rows: a cover not on file shows the placeholder, and a late cover of other results is not shown. */
	@Test
	public void newResultsShowOnlyTheirOwnCovers() {
		// Builds a separate adapter over the same results, so the test controls which film each
		// bind of position 0 gets.
		box.setText("毕业");
		Ui.waitForRows("two results", () -> found.getAdapter() != null && found.getChildCount() > 1);
		ArrayList<SearchVideos> results = new ArrayList<SearchVideos>();
		for (int i = 0; i < found.getCount(); i++) {
			results.add((SearchVideos) found.getItemAtPosition(i));
		}
		File second = cover(results.get(1));
		Ui.waitForRows("the covers saved", () -> cover(results.get(0)).exists() && second.exists());
		// Only the second cover is removed, so binding the second film starts a download while the
		// first film's cover stays on file.
		second.delete();
		SearchVideosListAdapter adapter = new SearchVideosListAdapter(search, results);
		// The assertions below read this ImageView from the first getView call. They hold only if
		// later binds of position 0 reach this same ImageView.
		ImageView image = (ImageView) adapter.getView(0, null, found).findViewById(R.id.iv_search_item_cover);
		ArrayList<SearchVideos> swapped = new ArrayList<SearchVideos>(results);
		Collections.swap(swapped, 0, 1);
		adapter.setListChange(swapped);
		adapter.getView(0, null, found); // the row now for the second film, whose cover downloads
		// While its cover downloads, the row must show the defult_list_img resource, not the first
		// film's picture.
		assertEquals(R.drawable.defult_list_img, shadowOf(image.getDrawable()).getCreatedFromResId());
		adapter.setListChange(results);
		adapter.getView(0, null, found); // and for the first again before that cover came
		Drawable shown = image.getDrawable();
		Ui.waitForRows("the second cover saved", second::exists);
		// The second film's cover arriving late must not replace the first film's cover, which is
		// again the row's film.
		assertSame(shown, image.getDrawable());
	}

	private static File cover(SearchVideos film) {
		// Same path rule as in MiniTabTest: titlepic under "vfilm/Img", with ".jpg" turned into
		// ".xml".
		return new File(Environment.getExternalStorageDirectory(), "vfilm/Img" + film.getTitlepic().replace(".jpg", ".xml"));
	}

	@Test
	public void coversCutHalfwayAreNotKeptAsCached() {
		File covers = new File(Environment.getExternalStorageDirectory(), "vfilm/Img/d/file/titlepic");
		StubServer.sendPictures = "cut"; // every picture's line drops halfway
		try {
			// With a condition that is always true, this returns only once the picture pool is
			// idle on three passes in a row.
			Ui.waitForRows("no picture still downloading", () -> true); // an earlier test's lands in this one's card
			// Empties the cover folder, so any file counted below came from this test's cut
			// downloads.
			MainActivity.RecursionDeleteFile(covers);
			box.setText("毕业");
			Ui.waitForRows("the results", () -> found.getAdapter() != null && found.getChildCount() > 0);
			// Zero files means no cut picture was kept.
			assertEquals(0, covers.list().length);
		} finally {
			StubServer.sendPictures = null;
		}
	}

	/**
	 * Consumes the next started activity. The id must be all digits and titlepic a server path
	 * under "/d/file/".
	 */
	private void assertOpens(String title, String classid) {
		Intent intent = shadowOf(search).getNextStartedActivity();
		assertEquals(VideoDetail.class.getName(), intent.getComponent().getClassName());
		assertEquals(title, intent.getStringExtra("title"));
		assertEquals(classid, intent.getStringExtra("classid"));
		assertTrue(intent.getStringExtra("id").matches("\\d+"));
		assertTrue(intent.getStringExtra("titlepic").startsWith("/d/file/"));
	}

	/** Lets every request thread answer (the stand-in replies within milliseconds). */
	private static void waitForReplies() throws Exception {
		// Fifty passes of 20 ms give about one second of real time. Each pass runs due main-thread
		// tasks without moving the clock.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(20);
			Ui.settle(0);
		}
	}
}
