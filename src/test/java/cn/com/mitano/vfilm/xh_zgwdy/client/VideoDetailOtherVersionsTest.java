/*
 * Drives VideoDetailM and VideoDetailMini through Robolectric against a local stub server, opening
 * each with the same extras for film 1003. Before each test, startServer starts the server, points
 * DownloadVideoData at the application and empties its download queue. It also installs a media
 * info provider that records every source asked for and reports the current length field as the
 * duration. The tests then play the film, page through comments, queue the film from the landscape
 * bar, and check that covers received only in part are not kept.
 */
package cn.com.mitano.vfilm.xh_zgwdy.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.mitano.vfilm.xh_zgwdy.downloadUtil.DownloadVideoData;
import cn.com.mitano.vfilm.xh_zgwdy.videoplayer_tools.VideoView;
import stubserver.StubServer;
import zrc.widget.ZrcListView;

/** The other versions of the film screen, opened by an Intent as VideoDetail's callers open it. */
@RunWith(RobolectricTestRunner.class)
public class VideoDetailOtherVersionsTest {
	/**
	 * Every DataSource the shadow media player asked about, in order; the last entry is the source
	 * playing now.
	 */
	private final List<DataSource> played = new ArrayList<DataSource>();
	/**
	 * Base address returned by StubServer.start; the expected film URLs are built by appending
	 * paths to it.
	 */
	private String server;
	/**
	 * Duration in milliseconds reported for every source. The provider reads it at each call, so a
	 * test must change it before building its screen, as the Mini test does with 5000.
	 */
	private int length = 600000;

	@Before
	public void startServer() {
		server = StubServer.start();
		DownloadVideoData.setContext(RuntimeEnvironment.getApplication()); // as MainActivity does at launch
		DownloadVideoData.dling_videolist.clear(); // no film queued by an earlier test
		// The lambda reads length when a player asks, not when the provider is installed.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			return new ShadowMediaPlayer.MediaInfo(length, 0);
		});
	}

	@Test
	public void videoDetailMPlaysListsCommentsAndOpensCommenting() {
		VideoDetailM screen = Robolectric.buildActivity(VideoDetailM.class, intent(VideoDetailM.class)).setup().get();
		ZrcListView list = (ZrcListView) screen.findViewById(R.id.lvVideo);
		VideoView video = (VideoView) screen.findViewById(R.id.videoview);
		Ui.waitForRows("the film playing", () -> list.getAdapter() != null && video.isPlaying());
		assertEquals(DataSource.toDataSource(server + "d/file/movie/1003/1/mp4/1_1.mp4"), played.get(played.size() - 1));
		assertEquals(4 + 10, list.getCount()); // the first page of the film's 25 comments
		screen.findViewById(8).performClick(); // play/pause (init gives it id 8)
		assertFalse(video.isPlaying());
		for (int count : new int[] { 24, 29 }) { // reaching the end loads the next pages
			// Jumping to the last row loads the next page, and returning to the top between loads
			// makes each jump a fresh move to the end: 14 rows, then 24, then 29, which are 4
			// fixed rows plus 10, 10 and 5 of the 25 comments.
			list.setSelection(list.getCount() - 1);
			Ui.waitForRows("the next page", () -> list.getCount() == count);
			list.setSelection(0);
			Ui.waitForRows("the top", () -> list.getFirstVisiblePosition() == 0);
		}
		// With all 25 comments shown, one more jump to the end followed by a 1.5 s wait must leave
		// the count at 29.
		list.setSelection(list.getCount() - 1);
		Ui.settle(1500);
		assertEquals(29, list.getCount());
		// Row 3 is the write-a-comment row; once it is first on screen, getChildAt(0) is that row.
		list.setSelection(3);
		Ui.waitForRows("the comments", () -> list.getFirstVisiblePosition() == 3);
		list.getChildAt(0).findViewById(R.id.rlComment).performClick();
		Intent comment = shadowOf(screen).getNextStartedActivity();
		assertEquals(VideoCommentSubmit.class.getName(), comment.getComponent().getClassName());
		assertEquals("1003", comment.getStringExtra("id"));
		assertEquals("313", comment.getStringExtra("classid"));
		assertQueuedFromTheLandscapeBar(screen);
	}

	/** VideoDetailM: a comment row recycled for a comment without a picture keeps the default photo when the one before's comes late. */
	@Test
	public void videoDetailMLateAvatarSkipsARecycledCommentRow() {
		VideoDetailM screen = Robolectric.buildActivity(VideoDetailM.class, intent(VideoDetailM.class)).setup().get();
		ZrcListView list = (ZrcListView) screen.findViewById(R.id.lvVideo);
		// Local copy of the commenter's picture. Deleting it makes getView fetch it again, so the
		// download is still running when the row is reused.
		File avatar = new File(Environment.getExternalStorageDirectory(), "vfilm/Img/d/file/avator/head.png");
		Ui.waitForRows("the comments", () -> list.getAdapter() != null && list.getCount() == 14);
		avatar.delete();
		View row = list.getAdapter().getView(5, null, list); // 第23条, by a user with a picture, which downloads
		list.getAdapter().getView(4, row, list); // the row recycled for 第24条, by a user without one
		ImageView photo = (ImageView) row.findViewById(R.id.videoUserPhoto);
		// The default photo must show both now and after the download ends, so a late picture
		// never lands on a row that shows another comment.
		assertEquals(R.drawable.user_defult_head_photo, shadowOf(photo.getDrawable()).getCreatedFromResId());
		Ui.waitForRows("the picture saved", avatar::exists);
		assertEquals(R.drawable.user_defult_head_photo, shadowOf(photo.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void videoDetailMiniPlaysAndClosesAtTheEnd() {
		// Five seconds, so the film ends well within the 6 s settle below and the mini screen
		// finishes itself.
		length = 5000;
		VideoDetailMini screen = Robolectric.buildActivity(VideoDetailMini.class, intent(VideoDetailMini.class)).setup()
				.get();
		VideoView video = (VideoView) screen.findViewById(R.id.videoview);
		Ui.waitForRows("the film playing", video::isPlaying);
		assertEquals(DataSource.toDataSource(server + "d/file/movie/1003/1/mp4/1_1.mp4"), played.get(played.size() - 1));
		assertEquals("相亲大作战", ((TextView) screen.findViewById(16)).getText()); // the title (init gives it id 16)
		assertFalse(screen.isFinishing());
		assertQueuedFromTheLandscapeBar(screen);
		Ui.settle(6000);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void videoDetailMKeepsNoCoverCutHalfwayAndShowsOnesWithoutALength() {
		File covers = new File(Environment.getExternalStorageDirectory(), "vfilm/Img/d/file/titlepic");
		StubServer.sendPictures = "cut"; // every picture's line drops halfway
		try {
			Ui.waitForRows("no picture still downloading", () -> true); // an earlier test's lands in this one's card
			// With no cover folder at the start, any file found later was written by this test's
			// downloads.
			MainActivity.RecursionDeleteFile(covers);
			Robolectric.buildActivity(VideoDetailM.class, intent(VideoDetailM.class)).setup();
			Ui.waitForRows("the recommended films' covers", covers::exists);
			// The folder exists because downloads began, yet it holds no file, so every cut
			// transfer was thrown away.
			assertEquals(0, covers.list().length);
			StubServer.sendPictures = "chunked"; // whole, with no length given
			Robolectric.buildActivity(VideoDetailM.class, intent(VideoDetailM.class)).setup();
			Ui.waitForRows("their covers", () -> covers.list().length > 0);
		} finally {
			// sendPictures is static, so resetting it keeps the cut and chunked modes out of later
			// tests.
			StubServer.sendPictures = null;
		}
	}

	/** The landscape 缓存 button queues the film and shows it downloading at once. */
	private static void assertQueuedFromTheLandscapeBar(Activity screen) {
		ImageView cacheLand = screen.findViewById(R.id.iv_cache_land);
		cacheLand.performClick();
		// startServer emptied the queue, so the last entry is the film this click added.
		assertEquals("1003", DownloadVideoData.dling_videolist.get(DownloadVideoData.dling_videolist.size() - 1).getId());
		assertEquals(R.drawable.video_cache_land_select, shadowOf(cacheLand.getDrawable()).getCreatedFromResId());
	}

	private static Intent intent(Class<? extends Activity> screen) {
		// Title and titlepic are filled in here, whereas VideoDetailTest leaves them empty.
		return new Intent(Intent.ACTION_VIEW).setClassName("cn.com.mitano.vfilm.xh_zgwdy.client", screen.getName())
				.putExtra("id", "1003").putExtra("classid", "313").putExtra("title", "相亲大作战")
				.putExtra("titlepic", "/d/file/titlepic/1003.jpg");
	}
}
