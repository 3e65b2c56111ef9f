/*
 * Seeds three films into a preference key, opens the History or Favourites screen over the stub
 * server, and drives its list through taps, edit mode, selection and delete, checking the saved
 * JSON after each change. open writes the films oldest first and builds the activity; titles and
 * checkBox read the rows on screen; storedIds reads the preference back as an array of ids. After
 * a delete, each test builds the activity again, so the reloaded list shows the change was saved
 * and not only drawn. The cover tests clear, or wait on, the external-storage cache that the rows
 * fill from the server.
 */
package cn.com.mitano.vfilm.xh_zgwdy.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.mitano.vfilm.xh_zgwdy.util.MyPreferenceUtil;
import stubserver.StubServer;

/** History and Favourites: newest first, open again, edit, delete, saved in the same order. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HistoryFavouritesTest {

	@Test
	public void historyEditsAndKeepsItsOrder() throws Exception {
		// open stores 甲, 乙, 丙 as ids 1001 to 1003 with class 313, so the top row must be 丙 with id
		// 1003.
		Activity history = open(History.class, "film_history");
		ListView list = (ListView) history.findViewById(R.id.history_listview);
		assertEquals("丙乙甲", titles(list)); // newest first
		ImageView cover = (ImageView) list.getChildAt(0).findViewById(R.id.history_listitem_image);
		// The test expects the server's cover as a 64-pixel-wide bitmap, which tells it apart from
		// the placeholder drawable.
		Ui.waitFor("the cover from the server", () -> cover.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth() == 64);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent intent = shadowOf(history).getNextStartedActivity();
		assertEquals(VideoDetail.class.getName(), intent.getComponent().getClassName());
		assertEquals("1003", intent.getStringExtra("id"));
		assertEquals("丙", intent.getStringExtra("title"));
		assertEquals("313", intent.getStringExtra("classid"));
		assertEquals("/d/file/titlepic/1003.jpg", intent.getStringExtra("titlepic"));

		// One button toggles edit mode: its text becomes 完成 while editing, and a second click
		// leaves edit mode.
		Button edit = (Button) history.findViewById(R.id.history_edit_btn);
		edit.performClick();
		assertEquals("完成", edit.getText().toString());
		assertEquals(View.VISIBLE, history.findViewById(R.id.history_bottom_layout).getVisibility());
		// Rows are settled before a checkbox is read, because checkBox asserts that edit mode has
		// already made the box visible.
		Ui.settle();
		// Row 1 of the newest-first list is 乙, id 1002, so removing it leaves 1001 and 1003 in
		// storage.
		checkBox(list, 1).performClick(); // 乙
		Ui.settle();
		edit.performClick();
		assertEquals(View.GONE, history.findViewById(R.id.history_bottom_layout).getVisibility());
		assertEquals("[\"1001\",\"1003\"]", storedIds(history, "film_history")); // stored oldest first

		// A fresh activity only has the preference to read, so 丙甲 here proves the deletion was
		// written.
		history = Robolectric.buildActivity(History.class).setup().get();
		list = (ListView) history.findViewById(R.id.history_listview);
		Ui.settle();
		assertEquals("丙甲", titles(list));
		history.findViewById(R.id.history_edit_btn).performClick();
		history.findViewById(R.id.history_selectall).performClick();
		Ui.settle();
		assertTrue(checkBox(list, 0).isChecked() && checkBox(list, 1).isChecked());
		// After select all and delete, leaving edit mode with nothing stored must show the no-data
		// view and save an empty array.
		history.findViewById(R.id.history_delete).performClick();
		history.findViewById(R.id.history_edit_btn).performClick();
		assertEquals(View.VISIBLE, history.findViewById(R.id.history_nodata).getVisibility());
		assertEquals("[]", storedIds(history, "film_history"));
	}

	/** A recycled row shows its own film's cover: the placeholder while it downloads, and no late cover of another. */
	@Test
	public void recycledRowShowsOnlyItsOwnCover() throws Exception {
		Activity history = open(History.class, "film_history");
		ListView list = (ListView) history.findViewById(R.id.history_listview);
		// Position 0 is 丙 (1003) and position 2 is 甲 (1001); once 甲's cached file is deleted, its
		// next bind starts a download while 丙's cover stays on disk.
		File jia = cover("1001"), bing = cover("1003");
		Ui.waitForRows("the covers saved", () -> jia.exists() && bing.exists());
		jia.delete();
		ListAdapter adapter = list.getAdapter();
		View row = adapter.getView(0, null, list); // 丙, its cover on file
		ImageView image = (ImageView) row.findViewById(R.id.history_listitem_image);
		// Passing the same row view as convertView does what the list does when it recycles that
		// row for another position.
		adapter.getView(2, row, list); // the row recycled for 甲, whose cover downloads
		assertEquals(R.drawable.defult_list_img, shadowOf(image.getDrawable()).getCreatedFromResId());
		// Binding the row to 丙 again before 甲's download ends means the download, when it lands,
		// must not replace 丙's drawable; assertSame catches such a late swap.
		adapter.getView(0, row, list); // and for 丙 again before 甲's cover came
		Drawable shown = image.getDrawable();
		Ui.waitForRows("甲's cover saved", jia::exists);
		assertSame(shown, image.getDrawable());
	}

	@Test
	public void favouritesDeleteIsSavedInOrder() throws Exception {
		// Same seed, under the favourites key; this screen uses the same row and button ids as
		// History.
		Activity favourites = open(CollectionActivity.class, "film_collection");
		ListView list = (ListView) favourites.findViewById(R.id.mycollection_listview);
		assertEquals("丙乙甲", titles(list));
		// The third row is the oldest film, 甲, so the started screen gets id 1001.
		list.performItemClick(list.getChildAt(2), 2, 2);
		assertEquals("1001", shadowOf(favourites).getNextStartedActivity().getStringExtra("id"));

		favourites.findViewById(R.id.history_edit_btn).performClick();
		assertEquals(View.VISIBLE, favourites.findViewById(R.id.history_bottom_layout).getVisibility());
		Ui.settle();
		// Row 0 is 丙, id 1003; storage must already hold 1001 and 1002 right after delete, while
		// edit mode is still on.
		checkBox(list, 0).performClick(); // 丙
		favourites.findViewById(R.id.history_delete).performClick();
		assertEquals("[\"1001\",\"1002\"]", storedIds(favourites, "film_collection"));

		favourites = Robolectric.buildActivity(CollectionActivity.class).setup().get();
		list = (ListView) favourites.findViewById(R.id.mycollection_listview);
		Ui.settle();
		assertEquals("乙甲", titles(list));
		favourites.findViewById(R.id.history_edit_btn).performClick();
		favourites.findViewById(R.id.history_selectall).performClick();
		favourites.findViewById(R.id.history_delete).performClick();
		assertEquals(View.VISIBLE, favourites.findViewById(R.id.mycollection_nodata).getVisibility());
		assertEquals("[]", storedIds(favourites, "film_collection"));
	}

	@Test
	public void coversCutHalfwayAreNotKeptAndOnesWithoutALengthShow() throws Exception {
		// The titlepic cover folder, the same one cover() builds its paths in.
		File covers = new File(Environment.getExternalStorageDirectory(), "vfilm/Img/d/file/titlepic");
		StubServer.sendPictures = "cut"; // every picture's line drops halfway
		try {
			Ui.waitForRows("no picture still downloading", () -> true); // an earlier test's lands in this one's card
			// With the folder emptied first, any file found later can only come from this test's
			// cut downloads.
			MainActivity.RecursionDeleteFile(covers);
			ListView list = (ListView) open(History.class, "film_history").findViewById(R.id.history_listview);
			Ui.waitForRows("the rows", () -> list.getChildCount() == 3);
			// With every picture cut halfway, no partly written cover may be left in the cache
			// once all three rows are bound.
			assertEquals(0, covers.list().length);
			StubServer.sendPictures = "chunked"; // whole, with no length given
			// A cover sent whole but with no length must still be saved and shown as the 64-pixel
			// bitmap.
			ListView again = (ListView) open(History.class, "film_history").findViewById(R.id.history_listview);
			ImageView cover = (ImageView) again.getChildAt(0).findViewById(R.id.history_listitem_image);
			Ui.waitForRows("the cover", () -> cover.getDrawable() instanceof BitmapDrawable
					&& ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth() == 64);
		} finally {
			// Resetting the static picture mode in finally means a failed assertion does not leave
			// cut or chunked replies for later tests.
			StubServer.sendPictures = null;
		}
	}

	/** Seeds three films as VideoDetail stores them (oldest first: 甲, 乙, 丙) and opens the screen. */
	private static Activity open(Class<? extends Activity> screen, String key) throws Exception {
		// start() returns the server's base address, which each film's play address is built on.
		String server = StubServer.start();
		JSONArray films = new JSONArray();
		for (int i = 0; i < 3; i++) {
			// For i from 0 to 2 this gives ids 1001, 1002, 1003, and taking one character at a
			// time gives titles 甲, 乙, 丙.
			String id = "100" + (i + 1);
			films.put(new JSONObject().put("title", "甲乙丙".substring(i, i + 1))
					.put("film_url", server + "d/file/movie/" + id + "/1/mp4/1_1.mp4")
					.put("titlepic", "/d/file/titlepic/" + id + ".jpg").put("id", id).put("classid", "313"));
		}
		// The array is stored in the order it was built, oldest first, under the key the screen
		// being tested reads.
		new MyPreferenceUtil(RuntimeEnvironment.getApplication()).saveStringVlue(key, films.toString());
		Activity activity = Robolectric.buildActivity(screen).setup().get();
		// Settling lets the screen's first load and row binding finish before the caller looks at
		// the rows.
		Ui.settle();
		return activity;
	}

	/** Where the list screens keep a film's cover. */
	private static File cover(String id) {
		// For id 1001 this is vfilm/Img/d/file/titlepic/1001.xml under external storage, ending in
		// .xml where the titlepic path ends in .jpg.
		return new File(Environment.getExternalStorageDirectory(), "vfilm/Img/d/file/titlepic/" + id + ".xml");
	}

	private static String titles(ListView list) {
		Ui.settle();
		StringBuilder titles = new StringBuilder();
		// Only the children now laid out are read; with all three rows on screen, 丙乙甲 is the whole
		// newest-first order.
		for (int i = 0; i < list.getChildCount(); i++) {
			titles.append(((TextView) list.getChildAt(i).findViewById(R.id.history_listitem_textview)).getText());
		}
		return titles.toString();
	}

	private static CheckBox checkBox(ListView list, int row) {
		CheckBox box = (CheckBox) list.getChildAt(row).findViewById(R.id.history_listitem_checkbox);
		// The visibility check proves edit mode shows the boxes before the test clicks one.
		assertEquals(View.VISIBLE, box.getVisibility());
		return box;
	}

	private static String storedIds(Activity activity, String key) throws Exception {
		// The stored value is parsed as an array of film objects and only each id is kept, in
		// stored order, so it compares as a compact string such as ["1001","1003"].
		JSONArray stored = new JSONArray(new MyPreferenceUtil(activity).getStringValue(key));
		JSONArray ids = new JSONArray();
		for (int i = 0; i < stored.length(); i++) {
			ids.put(stored.getJSONObject(i).getString("id"));
		}
		return ids.toString();
	}
}
