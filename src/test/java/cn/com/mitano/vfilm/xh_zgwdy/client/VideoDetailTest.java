/*
 * Exercises VideoDetail end to end under Robolectric with native graphics, against a stub server
 * whose films all report 3725000 ms, which is 62 min 5 s. open builds the screen for a film id,
 * keeps its controller for later rotations, and waits until the loading panel is gone. row renders
 * list rows straight from the adapter: rows 0 to 3 are the actions, intro, recommended gallery and
 * comment entry, and later rows are comments. Every player shadow created is collected, so
 * assertSource can check the newest one's URL by film and clarity. DownloadVideoData's static
 * thread and lists are cleared after each test.
 */
package cn.com.mitano.vfilm.xh_zgwdy.client;

import static cn.com.mitano.vfilm.xh_zgwdy.client.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.com.mitano.vfilm.xh_zgwdy.adapter.VideoListAdapter;
import cn.com.mitano.vfilm.xh_zgwdy.downloadUtil.DownloadVideoData;
import cn.com.mitano.vfilm.xh_zgwdy.entity.Videos;
import cn.com.mitano.vfilm.xh_zgwdy.util.MyPreferenceUtil;
import cn.com.mitano.vfilm.xh_zgwdy.videoplayer_tools.VideoView;
import stubserver.StubServer;

/** The film detail screen, as the app's lists open it: an Intent with id, classid, title, titlepic. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoDetailTest {
	// ids VideoDetail gives its player controls at run time
	private static final int PLAY = 8, SEEKBAR = 9, TIME = 10, ENLARGE = 11, BACK = 12, CLOCK = 14, BATTERY = 15;
	/**
	 * Shadows of every MediaPlayer created, in creation order. Switching clarity or film creates a
	 * new one, so the last entry is the player in use.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
	/**
	 * Set by open and used by rotate, so rotate acts on the screen opened most recently.
	 */
	private ActivityController<VideoDetail> controller;

	@Before
	public void setUp() {
		StubServer.start();
		DownloadVideoData.setContext(RuntimeEnvironment.getApplication()); // as MainActivity does at launch
		// Storage reports as mounted, so covers, avatars and films can be written under the
		// external storage directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// every film source plays 62 min 5 s
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3725000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	@After
	public void tearDown() {
		// The download thread and both lists are static and outlive a test. Without stopping and
		// emptying them here, the next test would find this one's films queued or cached.
		DownloadVideoData.stopThread();
		DownloadVideoData.dling_videolist.clear();
		DownloadVideoData.dled_videolist.clear();
	}

	@Test
	public void openingShowsIntroRecommendationsCommentsAndAddsHistory() {
		VideoDetail a = open("1003");
		View intro = row(a, 1);
		assertEquals("相亲大作战", text(intro, R.id.tvVideoTitle));
		assertEquals("时长：03:01\n导演：刘洋\n主演：赵磊,周涛\n地区：中国\n时间：2015-08-02\n\n剧情：一部关于搞笑的微电影。",
				text(intro, R.id.tvVideoIntroduce));
		ViewGroup gallery = (ViewGroup) row(a, 2).findViewById(R.id.mGallery);
		assertEquals(16, gallery.getChildCount());
		assertEquals("囧途回家", text(gallery.getChildAt(0), R.id.video_gTitle));
		// Four fixed rows, then the first ten comments.
		assertEquals(4 + 10, list(a).getAdapter().getCount());
		assertEquals("第24条评论：很好看，推荐！", text(row(a, 4), R.id.videoUserComment)); // newest first
		// Opening the film alone records it in the history preference, checked here as stored JSON
		// text.
		assertTrue(prefs(a, "film_history").contains("\"id\":\"1003\""));
	}

	@Test
	public void playsPausesSeeksAndSwitchesClarity() {
		VideoDetail a = open("1003");
		VideoView video = (VideoView) a.findViewById(R.id.videoview);
		// 3725000 ms is 62 min 5 s, hence the "/62:05" suffix once the length is known.
		Ui.waitFor("playing with its length", () -> video.isPlaying() && text(a, TIME).endsWith("/62:05"));
		assertSource("1003/1");
		a.findViewById(PLAY).performClick();
		assertFalse(video.isPlaying());
		a.findViewById(PLAY).performClick();
		assertTrue(video.isPlaying());
		Button clarity = a.findViewById(R.id.btVideoClarity);
		clarity.performClick(); // opens the menu; this first tap also plays 高清 from the start
		Ui.waitFor("playing", video::isPlaying);
		assertSource("1003/2");
		a.findViewById(R.id.btVideoClarity_ChaoQing).performClick();
		Ui.waitFor("playing", video::isPlaying);
		assertEquals("超清", clarity.getText().toString());
		assertSource("1003/3");
		SeekBar seekBar = (SeekBar) a.findViewById(SEEKBAR);
		// One D-pad step on a SeekBar moves a twentieth of its range: 3725000 / 20 = 186250 ms,
		// about 03:06, which the pattern below accepts.
		seekBar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		Ui.waitFor("the seek", () -> text(a, TIME).matches("03:0\\d/62:05"));
		a.findViewById(R.id.btVideoClarity_BiaoQing).performClick();
		Ui.waitFor("playing", video::isPlaying);
		assertEquals("标清", clarity.getText().toString());
		assertSource("1003/1");
		// After switching to 标清 the new player must start at or past the 186250 ms seek point, not
		// at zero.
		assertTrue(video.getCurrentPosition() >= 186250); // the new source goes on where the old one was
		a.findViewById(R.id.btVideoClarity_GaoQing).performClick();
		Ui.waitFor("playing", video::isPlaying);
		assertEquals("高清", clarity.getText().toString());
		assertSource("1003/2");
		// One second before the end, so the 2 s settle lets playback complete.
		video.seekTo(3724000); // at the end the button shows play and the time stays; play plays the source again
		Ui.settle(2000);
		assertFalse(video.isPlaying());
		assertEquals(R.drawable.video_play_selector, resId(a.findViewById(PLAY)));
		assertTrue(text(a, TIME).endsWith("/62:05"));
		a.findViewById(PLAY).performClick();
		Ui.waitFor("playing again", video::isPlaying);
		assertSource("1003/2");
	}

	@Test
	public void fullscreenGesturesLockClockAndBattery() {
		VideoDetail a = open("1003");
		VideoView video = (VideoView) a.findViewById(R.id.videoview);
		Ui.waitFor("playing", video::isPlaying);
		a.findViewById(ENLARGE).performClick();
		// The enlarge click only requests landscape; the test applies the landscape configuration
		// itself.
		rotate("+land");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
		Ui.waitFor("playing", video::isPlaying);
		assertSource("1003/3");

		int w = a.getWindowManager().getDefaultDisplay().getWidth(), h = a.getWindowManager().getDefaultDisplay().getHeight();
		// A press held for one second, longer than the platform long-press delay, pauses the film;
		// a second one resumes it.
		longPress(a, w / 2, h / 2);
		assertFalse(video.isPlaying());
		longPress(a, w / 2, h / 2);
		assertTrue(video.isPlaying());
		TextView overlay = a.findViewById(R.id.operationText);
		Ui.drag(a, w / 2, h / 2, w / 2 + 150, h / 2); // 2 s on, shown with hours
		// In fullscreen the overlay shows hours, so 62:05 appears as 01:02:05.
		assertTrue(overlay.getText().toString().matches("00:00:0\\d / 01:02:05"));
		AudioManager audio = (AudioManager) a.getSystemService(android.content.Context.AUDIO_SERVICE);
		// The volume starts at zero, so any rise proves that the upward drag at the right edge
		// changed it.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		Ui.drag(a, w * 9 / 10, h * 8 / 10, w * 9 / 10, h * 3 / 10);
		assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 0);
		assertTrue(overlay.getText().toString().endsWith(" %"));
		// An upward drag at the left edge, from 80% to 30% of the height, sets brightness to its
		// maximum of 1.0, shown as 100%.
		Ui.drag(a, w / 10, h * 8 / 10, w / 10, h * 3 / 10);
		assertEquals(1.0f, a.getWindow().getAttributes().screenBrightness, 0.001f);
		assertEquals("100%", overlay.getText().toString());

		ImageView cacheLand = a.findViewById(R.id.iv_cache_land);
		cacheLand.performClick(); // queues the film from the landscape bar
		assertEquals(R.drawable.video_cache_land_select, resId(cacheLand));
		assertEquals("正在缓存...", ShadowToast.getTextOfLatestToast());
		assertEquals("1003", DownloadVideoData.dling_videolist.get(0).getId());

		sendBattery(a, 45, 50);
		// A level of 45 on a scale of 50 gives 45 / 50 = 90%.
		assertEquals("电量:90%", text(a, BATTERY));
		assertTrue(text(a, CLOCK).matches(" 时间:\\d\\d:\\d\\d"));

		a.findViewById(R.id.lock).performClick();
		// While the screen is locked, a horizontal drag must not seek, so the overlay still holds
		// the brightness text; Back must not leave landscape either.
		Ui.drag(a, w / 2, h / 2, w / 2 + 150, h / 2);
		assertEquals("100%", overlay.getText().toString()); // locked: no seek
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
		a.findViewById(R.id.lock).performClick();

		a.findViewById(BACK).performClick();
		// In landscape, the on-screen back control returns to portrait; the rotate then supplies
		// the matching configuration.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
		rotate("+port");
		// Two 30 ms taps, 80 ms apart, fall inside the platform double-tap window; a double tap on
		// the portrait player goes fullscreen.
		doubleTap(a, w / 4, 50);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// From landscape, the first Back only returns to portrait and keeps the screen open; a
		// second Back finishes it.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
		assertFalse(a.isFinishing());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
	}

	@Test
	public void attentionAddsAndRemovesTheFavourite() {
		VideoDetail a = open("1008");
		// The portrait row and the landscape button share one favourite state. Adding it from one
		// shows on the other, and removing it from the landscape bar brings back 关注 in a newly
		// built row.
		View actions = row(a, 0);
		ImageView land = a.findViewById(R.id.iv_attention_land);
		actions.findViewById(R.id.rl_attention).performClick();
		assertEquals("已关注", text(actions, R.id.tv_attention));
		assertTrue(prefs(a, "film_collection").contains("\"id\":\"1008\""));
		a.findViewById(ENLARGE).performClick();
		assertEquals(R.drawable.video_attention_land_select, resId(land));
		land.performClick();
		assertEquals(R.drawable.video_attention_land, resId(land));
		assertFalse(prefs(a, "film_collection").contains("\"id\":\"1008\""));
		a.findViewById(BACK).performClick();
		assertEquals("关注", text(row(a, 0), R.id.tv_attention));
	}

	@Test
	public void cacheQueuesTheFilmAndShowsItCachedWhenDone() {
		// The download thread must run for the queued film to finish and show 已缓存; tearDown stops
		// it.
		DownloadVideoData.startThread();
		VideoDetail a = open("1003");
		View actions = row(a, 0);
		actions.findViewById(R.id.rl_cache).performClick();
		assertEquals("正在缓存...", text(actions, R.id.tv_cache));
		assertEquals("正在缓存...", ShadowToast.getTextOfLatestToast());
		Ui.waitFor("the film cached", () -> text(actions, R.id.tv_cache).equals("已缓存"));
		assertEquals(R.drawable.video_cache_land_select, resId(a.findViewById(R.id.iv_cache_land)));

		// another film finishing leaves this one cached; so does loading more of its comments
		Videos other = new Videos();
		other.setId("1014");
		other.setName("雨中的告白");
		// StubServer.start() supplies the base address the film URL is built on.
		other.setDownload_url(StubServer.start() + "d/file/movie/1014/1/mp4/1_1.mp4");
		other.setImage_cover("");
		DownloadVideoData.addVideos(other);
		// Two finished films: 1003 and 1014.
		Ui.waitFor("the other film cached", () -> DownloadVideoData.dled_videolist.size() == 2);
		assertEquals("已缓存", text(actions, R.id.tv_cache));
		DownloadVideoData.dled_videolist.clear(); // as after a restart: only the saved dlinfo knows
		ListView lv = list(a);
		lv.setSelection(lv.getAdapter().getCount() - 1);
		// Loading page two rebuilds the rows, so the 已缓存 label must now come from saved state
		// alone.
		Ui.waitFor("the second page", () -> lv.getAdapter().getCount() == 24);
		assertEquals("已缓存", text(actions, R.id.tv_cache));
	}

	@Test
	public void shareHandsTheFilmToTheShareSheet() {
		VideoDetail a = open("1003");
		row(a, 0).findViewById(R.id.rl_share).performClick();
		// Sharing launches a chooser; its EXTRA_INTENT holds the SEND intent carrying the film.
		Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("相亲大作战", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("相亲大作战http"));
	}

	@Test
	public void commentsRefreshAndLoadPageByPage() {
		VideoDetail a = open("1003");
		ListView lv = list(a);
		lv.setSelection(lv.getAdapter().getCount() - 1);
		// Rows grow from 14 to 24 to 29, which are 4 fixed rows plus 10, 10 and 5 comments.
		Ui.waitFor("the second page", () -> lv.getAdapter().getCount() == 24);
		lv.setSelection(lv.getAdapter().getCount() - 1);
		Ui.waitFor("the last page", () -> lv.getAdapter().getCount() == 29);
		View last = row(a, 28);
		// Comments are listed newest first, so the last row holds comment 1.
		assertEquals("第1条评论：很好看，推荐！", text(last, R.id.videoUserComment));
		assertEquals("李明", text(last, R.id.videoUserName));
		assertTrue(text(last, R.id.videoUserCommentTime).endsWith("年前"));
		lv.setSelection(lv.getAdapter().getCount() - 1);
		Ui.settle(1500);
		assertEquals(29, lv.getAdapter().getCount()); // no page after the last
		lv.setSelection(0);
		Ui.settle(200);
		// A pull from the top reloads only page one, so the count drops back to 14.
		Ui.pull(lv, true);
		Ui.waitFor("the first page again", () -> lv.getAdapter().getCount() == 14);
	}

	/** A comment row recycled for a comment without a picture keeps the default photo when the one before's comes late. */
	@Test
	public void lateAvatarSkipsARecycledCommentRow() {
		VideoDetail a = open("1003");
		File avatar = new File(Environment.getExternalStorageDirectory(), "vfilm/Img/d/file/avator/head.png");
		Ui.waitForRows("the comments", () -> list(a).getAdapter().getCount() == 14);
		// Deleting the saved picture forces a new download, so it is still running when the row is
		// reused.
		avatar.delete();
		View row = row(a, 5); // 第23条, by a user with a picture, which downloads
		list(a).getAdapter().getView(4, row, list(a)); // the row recycled for 第24条, by a user without one
		ImageView photo = (ImageView) row.findViewById(R.id.videoUserPhoto);
		assertEquals(R.drawable.user_defult_head_photo, resId(photo));
		Ui.waitForRows("the picture saved", avatar::exists);
		// The picture arriving late must not replace the default photo on the recycled row.
		assertEquals(R.drawable.user_defult_head_photo, resId(photo));
	}

	@Test
	public void writtenCommentIsPostedAndListed() {
		// Film 1015 starts with no comments, so after the refresh the list is the four fixed rows
		// plus the new one: 4 + 1 = 5.
		VideoDetail a = open("1015");
		row(a, 3).findViewById(R.id.rlComment).performClick();
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(VideoCommentSubmit.class.getName(), intent.getComponent().getClassName());
		assertEquals("1015", intent.getStringExtra("id"));
		VideoCommentSubmit s = Robolectric.buildActivity(VideoCommentSubmit.class, intent).setup().get();
		s.findViewById(R.id.btnSubComment).performClick();
		// An empty comment is refused with a toast and is not posted.
		assertEquals("别啥也不说呀,说两句呗", ShadowToast.getTextOfLatestToast());
		((TextView) s.findViewById(R.id.etSubComment)).setText("拍得真好");
		s.findViewById(R.id.btnSubComment).performClick();
		Ui.waitFor("the comment posted", s::isFinishing);
		assertEquals("成功提交,等管理员审核吧~", ShadowToast.getTextOfLatestToast());
		Ui.pull(list(a), true);
		Ui.waitFor("the new comment", () -> list(a).getAdapter().getCount() == 5);
		assertEquals("拍得真好", text(row(a, 4), R.id.videoUserComment));
		// 刚刚 follows from the getTimeDiff rules checked below: less than a minute has passed.
		assertEquals("刚刚", text(row(a, 4), R.id.videoUserCommentTime));
	}

	@Test
	public void recommendedFilmLoadsInTheSameScreen() {
		VideoDetail a = open("1003");
		ViewGroup gallery = (ViewGroup) row(a, 2).findViewById(R.id.mGallery);
		gallery.getChildAt(2).performClick(); // 毕业那天
		// The recommended film loads in place: the loading panel hides again and row 1 takes the
		// new title.
		Ui.waitFor("the recommended film", () -> text(row(a, 1), R.id.tvVideoTitle).equals("毕业那天")
				&& a.findViewById(R.id.ll_loading).getVisibility() == View.GONE);
		assertTrue(text(row(a, 1), R.id.tvVideoIntroduce).startsWith("时长："));
		// Counting the 时长： markers shows the intro was replaced, not appended to the previous
		// film's text.
		assertEquals(1, text(row(a, 1), R.id.tvVideoIntroduce).split("时长：").length - 1);
		assertTrue(prefs(a, "film_history").contains("\"id\":\"1008\""));
		VideoView video = (VideoView) a.findViewById(R.id.videoview);
		Ui.waitFor("playing", video::isPlaying);
		assertSource("1008/1");
	}

	/** Rules the jobs rest on: failing sources, the 24-hour clock and comment ages. */
	@Test
	public void failingSourcesClockAndCommentAges() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// Picks the GMT zone where the local hour is 14 right now. For example, at 20 UTC, (14 −
		// 20 + 24) % 24 = 18; since 18 exceeds 14 it becomes −6, and in GMT-6 it is 14:00. Offsets
		// stay within −9..+14.
		int offset = (14 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) + 24) % 24;
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset > 14 ? offset - 24 : offset)));
		VideoDetail a;
		try {
			a = open("1003");
		} finally {
			// The default zone is restored even if opening fails, so later tests run in the usual
			// zone.
			TimeZone.setDefault(zone);
		}
		assertTrue(text(a, CLOCK), text(a, CLOCK).startsWith(" 时间:14:"));

		VideoView video = (VideoView) a.findViewById(R.id.videoview);
		Ui.waitFor("playing", video::isPlaying);
		// An error on the standard source raises the network dialog.
		players.get(players.size() - 1).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您的网络有问题,请检查网络", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Ui.settle(10);
		a.findViewById(R.id.btVideoClarity).performClick(); // the first tap also plays 高清
		Ui.waitFor("playing", video::isPlaying);
		assertSource("1003/2");
		// An error on 高清 falls back to the standard source with no new dialog, and the 高清 button
		// turns gray.
		players.get(players.size() - 1).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		Ui.waitFor("playing", video::isPlaying); // back on the standard source
		assertSource("1003/1");
		assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(Color.GRAY, ((TextView) a.findViewById(R.id.btVideoClarity_GaoQing)).getCurrentTextColor());
		players.get(players.size() - 1).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0); // the standard one fails too
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(again != dialog && again.isShowing());
		again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Ui.settle(10);
		a.findViewById(R.id.btVideoClarity_ChaoQing).performClick(); // 超清, then 标清 again from the menu
		Ui.waitFor("playing", video::isPlaying);
		a.findViewById(R.id.btVideoClarity_BiaoQing).performClick();
		Ui.waitFor("playing", video::isPlaying);
		assertSource("1003/1");
		// Once 标清 has been chosen again from the menu, a further error still raises a new dialog.
		players.get(players.size() - 1).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() != again);

		VideoListAdapter adapter = (VideoListAdapter) list(a).getAdapter();
		// Ages measured from 10:00:00, each rounded down to its unit: 40 s gives 刚刚, 3 h 20 min
		// gives 3小时前, 2 days 1 h gives 2天前, about 65 days gives 2个月前, about 396 days gives 1年前.
		String t = "2015-06-01 10:00:00";
		assertEquals("刚刚", adapter.getTimeDiff(t, "2015-06-01 10:00:40"));
		assertEquals("5分钟前", adapter.getTimeDiff(t, "2015-06-01 10:05:00"));
		assertEquals("3小时前", adapter.getTimeDiff(t, "2015-06-01 13:20:00"));
		assertEquals("2天前", adapter.getTimeDiff(t, "2015-06-03 11:00:00"));
		assertEquals("2个月前", adapter.getTimeDiff(t, "2015-08-05 10:00:00"));
		assertEquals("1年前", adapter.getTimeDiff(t, "2016-07-01 10:00:00"));
	}

	@Test
	public void coversCutHalfwayAreNotKeptAndOnesWithoutALengthShow() {
		File covers = new File(Environment.getExternalStorageDirectory(), "vfilm/Img/d/file/titlepic");
		StubServer.sendPictures = "cut"; // every picture's line drops halfway
		try {
			Ui.waitForRows("no picture still downloading", () -> true); // an earlier test's lands in this one's card
			// With no cover folder at the start, files found later were written by this test.
			MainActivity.RecursionDeleteFile(covers);
			row(open("1003"), 2); // the recommended films ask for their covers
			Ui.waitForRows("their covers", covers::exists);
			// The folder exists but holds no file, so every cut transfer was thrown away.
			assertEquals(0, covers.list().length);
			StubServer.sendPictures = "chunked"; // whole, with no length given
			row(open("1003"), 2);
			Ui.waitForRows("their covers", () -> covers.list().length > 0);
		} finally {
			// sendPictures is static, so resetting it keeps these modes out of later tests.
			StubServer.sendPictures = null;
		}
	}

	private VideoDetail open(String id) {
		// The title and picture extras are empty, so the title and intro the tests read come from
		// the server.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoDetail.class).putExtra("id", id)
				.putExtra("classid", "313").putExtra("title", "").putExtra("titlepic", "");
		controller = Robolectric.buildActivity(VideoDetail.class, intent).setup();
		final VideoDetail a = controller.get();
		// Every test starts only after the film's details have loaded, which the loading panel
		// turning GONE signals.
		Ui.waitFor("the film's details", () -> a.findViewById(R.id.ll_loading).getVisibility() == View.GONE);
		return a;
	}

	private void rotate(String qualifiers) {
		RuntimeEnvironment.setQualifiers(qualifiers);
		// Must follow setQualifiers so the running screen receives the new configuration.
		controller.configurationChange();
		Ui.settle(100);
	}

	/** The player plays film/clarity, e.g. "1003/2". */
	private void assertSource(String film) {
		// film is film/clarity: "1003/2" expects d/file/movie/1003/2/mp4/1_1.mp4 on the newest
		// player.
		assertEquals(DataSource.toDataSource(StubServer.start() + "d/file/movie/" + film + "/mp4/1_1.mp4"),
				players.get(players.size() - 1).getDataSource());
	}

	private static ListView list(VideoDetail a) {
		return (ListView) a.findViewById(R.id.lvVideo);
	}

	private static View row(VideoDetail a, int position) {
		ListView lv = list(a);
		// Builds a new view for the position on each call, with no recycled view, so it reflects
		// the adapter's current data rather than what is on screen.
		return lv.getAdapter().getView(position, null, lv);
	}

	private static int resId(View imageView) {
		// The drawable resource an image was created from, used to tell the selected and plain
		// icons apart.
		return shadowOf(((ImageView) imageView).getDrawable()).getCreatedFromResId();
	}

	private static String prefs(VideoDetail a, String key) {
		// Reads the raw stored string; the tests look for the film's "id" inside it.
		return new MyPreferenceUtil(a).getStringValue(key);
	}

	private static void sendBattery(VideoDetail a, int level, int scale) {
		a.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", scale));
		Ui.settle(10);
	}

	private static void longPress(VideoDetail a, int x, int y) {
		// Both events share the down time t, so they form one gesture; the up time is taken after
		// the wait, so the press lasts about a second.
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		Ui.settle(1000);
		a.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		Ui.settle(10);
	}

	private static void doubleTap(VideoDetail a, int x, int y) {
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t + 80, t + 80, MotionEvent.ACTION_DOWN, x, y, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t + 80, t + 110, MotionEvent.ACTION_UP, x, y, 0));
		Ui.settle(10);
	}
}
