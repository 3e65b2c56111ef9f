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
import android.view.View;
import android.widget.SeekBar;

import cn.com.mitano.vfilm.xh_zgwdy.videoplayer_tools.VideoView;

@RunWith(RobolectricTestRunner.class)
public class LocationVideoPlayerTest {

	/** Plays the local file with its title: play/pause, seek bar and time label, battery, lock, Back. */
	@Test
	public void playsTheLocalFile() {
		String path = "/sdcard/vfilm/video_film/1001.mp4";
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
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
		Ui.settle(200);
		assertEquals("00:30/62:05", text(player, R.id.time));
		Ui.drag(player, 100, 300, 300, 300); // 2 s on; an hour-long film shows hours in the overlay
		assertTrue(text(player, R.id.operationText).matches("00:00:3\\d / 01:02:05"));

		player.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50));
		Ui.settle(0);
		assertEquals("电量:90%", text(player, R.id.tvVideoBattery));

		player.findViewById(R.id.lock).performClick();
		assertEquals(View.GONE, player.findViewById(R.id.back).getVisibility());
		player.findViewById(R.id.lock).performClick();
		assertEquals(View.VISIBLE, player.findViewById(R.id.back).getVisibility());
		player.findViewById(R.id.back).performClick();
		assertTrue(player.isFinishing());
	}
}
