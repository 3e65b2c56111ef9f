/*
 * Tests DownloadActivity's two tabs, the films still downloading and the finished ones, against
 * the static queue in DownloadVideoData. Each test fills that queue with addVideos and
 * completeVideos, builds the activity, then reads rows through the list adapter or taps buttons
 * and rows. Downloads are fetched from StubServer onto a mounted external storage folder. Covers
 * are cached at the same paths the list screens use, so rows can show them.
 */
package cn.com.mitano.vfilm.xh_zgwdy.client;

import static cn.com.mitano.vfilm.xh_zgwdy.client.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static cn.com.mitano.vfilm.xh_zgwdy.downloadUtil.DownloadTest.film;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import cn.com.mitano.vfilm.xh_zgwdy.downloadUtil.DownloadVideoData;
import cn.com.mitano.vfilm.xh_zgwdy.util.MyPreferenceUtil;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {
	private String server;
	private File sd;

	@Before
	public void setUp() {
		// Mounted external storage is needed before any download or cover file is written under
		// it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// start returns the server's base URL, which cacheCover builds picture URLs from.
		server = StubServer.start();
		sd = Environment.getExternalStorageDirectory();
		// DownloadVideoData is given the application context before any test uses it.
		DownloadVideoData.setContext(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		// The queue and its lists are static and outlive each test, so they are stopped and
		// emptied here, or films would leak into the next test.
		DownloadVideoData.stopThread();
		DownloadVideoData.dling_videolist.clear();
		DownloadVideoData.dled_videolist.clear();
	}

	/** The downloading tab shows a queued film, which the queue then fetches into the finished tab. */
	@Test
	public void showsDownloadingThenFinishedFilms() throws Exception {
		cacheCover("1004");
		DownloadVideoData.addVideos(film("1004"));
		DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.download_listview);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("film 1004", text(row, R.id.download_griditem_textview));
		// A row on the downloading tab shows its status text view.
		assertEquals(View.VISIBLE, row.findViewById(R.id.download_griditem_toasttextview).getVisibility());
		assertCover(row);

		DownloadVideoData.dling_videolist.clear(); // the queue restarts from the saved list, as the app does
		DownloadVideoData.startThread();
		// dled_videolist fills on the download thread; the short sleep and settle let the screen
		// catch up before its lists are read.
		Ui.waitFor("the film downloaded", () -> !DownloadVideoData.dled_videolist.isEmpty());
		Thread.sleep(100);
		Ui.settle();
		// Once the film is finished it leaves the downloading tab.
		assertEquals(0, list.getAdapter().getCount());
		activity.findViewById(R.id.downloaded_btn).performClick();
		row = list.getAdapter().getView(0, null, list);
		assertEquals("film 1004", text(row, R.id.download_griditem_textview));
		// The stub film is 262144 bytes, and 262144 / 1024 = 256, shown as "256 KB".
		assertEquals("256 KB", text(row, R.id.tv_download_size));
		assertCover(row);
	}

	/** A row recycled for a film whose cover file is missing shows the placeholder, not the film before's cover. */
	@Test
	public void rowWithoutItsCoverFileShowsThePlaceholder() throws Exception {
		cacheCover("1011");
		DownloadVideoData.addVideos(film("1011"));
		DownloadVideoData.addVideos(film("1012"));
		DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.download_listview);
		View row = list.getAdapter().getView(0, null, list);
		assertCover(row);
		// Passing the first row as the view to reuse rebinds that row to film 1012, which has no
		// cached cover.
		list.getAdapter().getView(1, row, list);
		assertEquals("film 1012", text(row, R.id.download_griditem_textview));
		ImageView cover = (ImageView) row.findViewById(R.id.download_griditem_imageview);
		assertEquals(R.drawable.defult_list_img, shadowOf(cover.getDrawable()).getCreatedFromResId());
	}

	/** A finished film plays its own file; a film still downloading plays nothing. */
	@Test
	public void tappingAFinishedFilmPlaysItsFile() {
		DownloadVideoData.addVideos(film("1005"));
		DownloadVideoData.addVideos(film("1006"));
		// The stored path has no extension; the finished film is then the only one, at position 0
		// of the finished tab.
		DownloadVideoData.completeVideos("1005", sd + "/vfilm/video_film/1005", "/d/file/titlepic/1005.xml", 262144);
		DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.download_listview);
		// Position 0 of the downloading tab is now film 1006, which must start nothing.
		list.performItemClick(null, 0, 0);
		assertNull(shadowOf(activity).getNextStartedActivity());

		activity.findViewById(R.id.downloaded_btn).performClick();
		list.performItemClick(null, 0, 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(LocationVideoPlayer.class.getName(), intent.getComponent().getClassName());
		assertEquals("film 1005", intent.getStringExtra("title"));
		// The played URL is the stored path with ".mp4" added: ".../video_film/1005" becomes
		// ".../video_film/1005.mp4".
		assertEquals(sd + "/vfilm/video_film/1005.mp4", intent.getStringExtra("url"));
	}

	/** Edit mode: a ticked film and 全选 + 删除 remove every marked film, its file and its queue entry. */
	@Test
	public void editModeDeletesMarkedFilms() throws Exception {
		String[] ids = { "1007", "1008", "1009", "1010" };
		File[] files = new File[4];
		for (int i = 0; i < 4; i++) {
			DownloadVideoData.addVideos(film(ids[i]));
			// Each film gets an empty file at the path that deleting must remove.
			files[i] = new File(sd, "vfilm/video_film/" + ids[i] + ".mp4");
			files[i].getParentFile().mkdirs();
			files[i].createNewFile();
		}
		// Films 1009 and 1010 become finished, so each tab holds two films.
		for (int i = 2; i < 4; i++) {
			DownloadVideoData.completeVideos(ids[i], sd + "/vfilm/video_film/" + ids[i], "", 262144);
		}
		DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.download_listview);
		Button edit = (Button) activity.findViewById(R.id.download_edit_btn);
		View bottom = activity.findViewById(R.id.download_bottom_layout);
		edit.performClick();
		// Entering edit mode relabels the button "完成" and shows the bottom bar with 全选 and 删除.
		assertEquals("完成", edit.getText().toString());
		assertEquals(View.VISIBLE, bottom.getVisibility());
		activity.findViewById(R.id.download_selectall).performClick();
		activity.findViewById(R.id.download_delete).performClick();
		assertEquals(0, list.getAdapter().getCount());

		activity.findViewById(R.id.downloaded_btn).performClick();
		assertEquals(2, list.getAdapter().getCount());
		list.getAdapter().getView(0, null, list).findViewById(R.id.download_griditem_checkbox).performClick();
		// After its checkbox is tapped, the finished tab lists one film.
		assertEquals(1, list.getAdapter().getCount());
		activity.findViewById(R.id.download_selectall).performClick();
		activity.findViewById(R.id.download_delete).performClick();
		assertEquals(0, list.getAdapter().getCount());
		for (File file : files) {
			assertFalse(file.getPath(), file.exists());
		}
		String saved = new MyPreferenceUtil(activity).getStringValue("dlinfo");
		// The saved queue info must record both lists as empty, not only the lists on screen.
		assertTrue(saved, saved.contains("\"dling_array\":[]") && saved.contains("\"dled_array\":[]"));
		edit.performClick();
		assertEquals("编辑", edit.getText().toString());
		assertEquals(View.GONE, bottom.getVisibility());
	}

	/** Edit mode pauses the queue on the downloading tab; 完成 on the finished tab starts it again. */
	@Test
	public void leavingEditModeOnTheOtherTabResumesDownloads() {
		DownloadVideoData.addVideos(film("1011"));
		DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.download_listview);
		activity.findViewById(R.id.download_edit_btn).performClick();
		activity.findViewById(R.id.downloaded_btn).performClick();
		activity.findViewById(R.id.download_edit_btn).performClick();
		// The list now shows the finished tab, so a count of 1 means the queue ran again after
		// edit mode ended there.
		Ui.waitFor("the film downloaded", () -> list.getAdapter().getCount() == 1);
	}

	/** The cover as the list screens cache it. */
	private void cacheCover(String id) throws Exception {
		File file = new File(sd, "vfilm/Img/d/file/titlepic/" + id + ".xml");
		file.getParentFile().mkdirs();
		// Fetches the stub's jpg and saves it under the ".xml" name the list screens use for
		// cached covers.
		InputStream in = new URL(server + "d/file/titlepic/" + id + ".jpg").openStream();
		FileOutputStream out = new FileOutputStream(file);
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) out.write(buffer, 0, n);
		out.close();
		in.close();
	}

	private static void assertCover(View row) {
		ImageView cover = (ImageView) row.findViewById(R.id.download_griditem_imageview);
		// The stub cover decodes 64 pixels wide, so a bitmap of that width means the row shows the
		// cached cover.
		assertEquals(64, ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth());
	}
}
