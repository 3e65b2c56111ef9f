/*
 * Opens LocationVideoPlayer on a local path whose duration ShadowMediaPlayer supplies, then works
 * its controls: play and pause, seeking through the bar's listener, horizontal drags that step
 * playback, a battery broadcast, lock and Back. open registers a file length and starts the
 * player; dragAndHold sends a drag that rests before the finger lifts. Ui.settle moves time on so
 * the player can update its time label and overlays.
 */
package cn.com.mitano.vfilm.xh_zgwdy.client;

import static cn.com.mitano.vfilm.xh_zgwdy.client.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import cn.com.mitano.vfilm.xh_zgwdy.videoplayer_tools.VideoView;

@RunWith(RobolectricTestRunner.class)
public class LocationVideoPlayerTest {

	/** Plays the local file with its title: play/pause, seek bar and time label, battery, lock, Back. */
	@Test
	public void playsTheLocalFile() {
		String path = "/sdcard/vfilm/video_film/1001.mp4";
		// 3725000 ms is 3725 s, that is 62 minutes 5 seconds, shown as 62:05 in the time label and
		// 01:02:05 in the drag overlay; the zero is the preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3725000, 0));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocationVideoPlayer.class)
				.putExtra("url", path).putExtra("title", "办公室的早晨");
		LocationVideoPlayer player = Robolectric.buildActivity(LocationVideoPlayer.class, intent).setup().get();
		Ui.settle(0);
		VideoView video = (VideoView) player.findViewById(R.id.videoview);
		assertEquals("办公室的早晨", text(player, R.id.tvVideoTitle));
		assertTrue(video.isPlaying());
		assertEquals("00:00/62:05", text(player, R.id.time));

		player.findViewById(R.id.play).performClick();
		assertFalse(video.isPlaying());
		player.findViewById(R.id.play).performClick();
		assertTrue(video.isPlaying());

		SeekBar seekBar = (SeekBar) player.findViewById(R.id.seekbar);
		// The listener is called directly, as if the user moved the bar to 30000 ms, which the
		// label shows as 00:30.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
		Ui.settle(200);
		assertEquals("00:30/62:05", text(player, R.id.time));
		Ui.drag(player, 100, 300, 300, 300); // 2 s on; an hour-long film shows hours in the overlay
		// Starting from 00:30, the drag adds a few seconds, so the overlay's seconds must be in
		// the thirties.
		assertTrue(text(player, R.id.operationText).matches("00:00:3\\d / 01:02:05"));

		player.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50));
		Ui.settle(0);
		// Level 45 on a scale of 50 is 45 * 100 / 50 = 90 percent.
		assertEquals("电量:90%", text(player, R.id.tvVideoBattery));

		player.findViewById(R.id.lock).performClick();
		// Locking hides the Back control, and unlocking shows it again.
		assertEquals(View.GONE, player.findViewById(R.id.back).getVisibility());
		player.findViewById(R.id.lock).performClick();
		assertEquals(View.VISIBLE, player.findViewById(R.id.back).getVisibility());
		player.findViewById(R.id.back).performClick();
		assertTrue(player.isFinishing());
	}

	/** A drag whose finger stops before lifting (no fling) leaves the next drag to step from its own start. */
	@Test
	public void eachDragStepsFromItsOwnStart() {
		LocationVideoPlayer player = open("/sdcard/vfilm/video_film/1002.mp4", 600000);
		VideoView video = (VideoView) player.findViewById(R.id.videoview);
		// Five moves from 300 to 500 step 40 pixels each: 340, 380, 420, 460, 500.
		dragAndHold(player, 300, 500); // forward, the last step at x 500
		int before = video.getCurrentPosition();
		// The second drag runs 75, 100, 125, 150, 175, all left of where the first one ended;
		// counted from 500 that would step back, counted from 50 it steps forward.
		dragAndHold(player, 50, 175); // forward again, from left of there: one step on
		assertTrue(video.getCurrentPosition() > before);
	}

	/** At the film's end the player shows play and stops its progress; a tap on play plays the film again. */
	@Test
	public void playAtTheEndPlaysTheFilmAgain() {
		LocationVideoPlayer player = open("/sdcard/vfilm/video_film/1003.mp4", 5000);
		VideoView video = (VideoView) player.findViewById(R.id.videoview);
		ImageView play = player.findViewById(R.id.play);
		// Six seconds is past the five-second end, so playback stops and the label ends at 00:05.
		Ui.settle(6000);
		assertFalse(video.isPlaying());
		assertEquals(R.drawable.video_play_selector, shadowOf(play.getDrawable()).getCreatedFromResId());
		assertTrue(text(player, R.id.time).endsWith("/00:05"));
		play.performClick();
		Ui.settle(0);
		assertTrue(video.isPlaying());
		assertEquals(R.drawable.video_pause_selector, shadowOf(play.getDrawable()).getCreatedFromResId());
	}

	private static LocationVideoPlayer open(String path, int length) {
		// Each path gets its own media info, so the shadow player knows that file's duration when
		// it is prepared.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(length, 0));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocationVideoPlayer.class)
				.putExtra("url", path).putExtra("title", "film");
		LocationVideoPlayer player = Robolectric.buildActivity(LocationVideoPlayer.class, intent).setup().get();
		Ui.settle(0);
		return player;
	}

	/** As Ui.drag along the middle, but the finger rests before it lifts, so the drag ends without a fling. */
	private static void dragAndHold(LocationVideoPlayer player, int x0, int x1) {
		long t = SystemClock.uptimeMillis();
		player.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, 300, 0));
		for (int i = 1; i <= 5; i++) {
			// Move i lands at x0 plus i fifths of the distance, each twenty milliseconds after the
			// one before.
			player.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, 300, 0));
		}
		// Repeating x1 about 300 ms after the last step makes the finger rest, so its speed at the
		// lift is close to zero.
		player.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_MOVE, x1, 300, 0));
		player.dispatchTouchEvent(MotionEvent.obtain(t, t + 420, MotionEvent.ACTION_UP, x1, 300, 0));
		Ui.settle(10);
	}
}
