package cn.com.mitano.vfilm.xh_zgwdy.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import org.robolectric.shadows.util.DataSource;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import cn.com.mitano.vfilm.xh_zgwdy.videoplayer_tools.VideoView;
import stubserver.StubServer;
import zrc.widget.ZrcListView;

/** The other versions of the film screen (issue 7), opened by an Intent as VideoDetail's callers open it. */
@RunWith(RobolectricTestRunner.class)
public class VideoDetailOtherVersionsTest {
	private final List<DataSource> played = new ArrayList<DataSource>();
	private String server;
	private int length = 600000;

	@Before
	public void startServer() {
		server = StubServer.start();
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			return new ShadowMediaPlayer.MediaInfo(length, 0);
		});
	}

	@Test
	public void videoDetailMPlaysListsCommentsAndOpensCommenting() throws Exception {
		VideoDetailM screen = Robolectric.buildActivity(VideoDetailM.class, intent(VideoDetailM.class)).setup().get();
		ZrcListView list = (ZrcListView) screen.findViewById(R.id.lvVideo);
		VideoView video = (VideoView) screen.findViewById(R.id.videoview);
		waitFor(() -> list.getAdapter() != null && video.isPlaying());
		assertEquals(DataSource.toDataSource(server + "d/file/movie/1003/1/mp4/1_1.mp4"), played.get(played.size() - 1));
		assertEquals(4 + 10, list.getCount()); // the first page of the film's 25 comments
		screen.findViewById(8).performClick(); // play/pause (init gives it id 8)
		assertFalse(video.isPlaying());
		for (int count : new int[] { 24, 29 }) { // reaching the end loads the next pages
			list.setSelection(list.getCount() - 1);
			waitFor(() -> list.getCount() == count);
			list.setSelection(0);
			waitFor(() -> list.getFirstVisiblePosition() == 0);
		}
		list.setSelection(list.getCount() - 1);
		idle(1500);
		assertEquals(29, list.getCount());
		list.setSelection(3);
		waitFor(() -> list.getFirstVisiblePosition() == 3);
		list.getChildAt(0).findViewById(R.id.rlComment).performClick();
		Intent comment = shadowOf(screen).getNextStartedActivity();
		assertEquals(VideoCommentSubmit.class.getName(), comment.getComponent().getClassName());
		assertEquals("1003", comment.getStringExtra("id"));
		assertEquals("313", comment.getStringExtra("classid"));
	}

	@Test
	public void videoDetailMiniPlaysAndClosesAtTheEnd() throws Exception {
		length = 5000;
		VideoDetailMini screen = Robolectric.buildActivity(VideoDetailMini.class, intent(VideoDetailMini.class)).setup()
				.get();
		VideoView video = (VideoView) screen.findViewById(R.id.videoview);
		waitFor(video::isPlaying);
		assertEquals(DataSource.toDataSource(server + "d/file/movie/1003/1/mp4/1_1.mp4"), played.get(played.size() - 1));
		assertEquals("相亲大作战", ((TextView) screen.findViewById(16)).getText()); // the title (init gives it id 16)
		assertFalse(screen.isFinishing());
		idle(6000);
		assertTrue(screen.isFinishing());
	}

	private static Intent intent(Class<? extends Activity> screen) {
		return new Intent(Intent.ACTION_VIEW).setClassName("cn.com.mitano.vfilm.xh_zgwdy.client", screen.getName())
				.putExtra("id", "1003").putExtra("classid", "313").putExtra("title", "相亲大作战")
				.putExtra("titlepic", "/d/file/titlepic/1003.jpg");
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** As in MiniTabTest: the looper runs until the condition holds, pausing while a picture is being written. */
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
