/*
 * Plays one video source into this view's texture through a MediaPlayer and tracks where playback
 * stands in mCurrentState. The player and the drawing surface can arrive in either order:
 * setVideoPath attaches a surface that already exists, and onSurfaceTextureAvailable attaches
 * itself to a player that already exists. A single flag, mStartWhenPrepared, carries a start()
 * asked for too early over to the prepared callback. Player callbacks change state or reach the
 * caller's listeners only when they come from the current player.
 */
package cn.com.mitano.vfilm.xh_zgwdy.util;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

/**
 * 列表里的视频播放控件: a TextureView playing one source through a MediaPlayer.
 * getCurrentState: 0 空闲, 1 准备中, 2 已准备, 3 播放中, 4 暂停, 5 播放完成, -1 出错.
 */
public class MyTextureView extends TextureView implements TextureView.SurfaceTextureListener {
	private static final int STATE_ERROR = -1;
	public static final int STATE_IDLE = 0;
	private static final int STATE_PREPARING = 1;
	private static final int STATE_PREPARED = 2;
	public static final int STATE_PLAYING = 3;
	public static final int STATE_PAUSED = 4;
	public static final int STATE_PLAYBACK_COMPLETED = 5;

	/**
	 * Created anew by every setVideoPath and set to null by stopPlayback, so at most one player is
	 * held at a time.
	 */
	private MediaPlayer mMediaPlayer;
	/**
	 * Wraps the view's SurfaceTexture between onSurfaceTextureAvailable and
	 * onSurfaceTextureDestroyed, and is null outside that span.
	 */
	private Surface mSurface;
	private int mCurrentState = STATE_IDLE;
	/**
	 * Set by start, cleared by pause and stopPlayback, and read when the source finishes
	 * preparing.
	 */
	private boolean mStartWhenPrepared;
	private MediaPlayer.OnCompletionListener mOnCompletionListener;
	private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;

	public MyTextureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The view listens to its own texture so it learns when a surface can be made and when it
		// goes away.
		setSurfaceTextureListener(this);
	}

	public int getCurrentState() {
		return mCurrentState;
	}

	/** 设置播放地址 and start preparing it */
	public void setVideoPath(String path) {
		// Releases any earlier player and clears mStartWhenPrepared, so a start() made before this
		// call is lost and must be repeated after it.
		stopPlayback();
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				// Callbacks from any player other than the current one are ignored, so they cannot
				// overwrite the new source's state.
				if (mp != mMediaPlayer)
					return;
				mCurrentState = STATE_PREPARED;
				if (mStartWhenPrepared)
					start();
			}
		});
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				if (mp != mMediaPlayer)
					return;
				mCurrentState = STATE_PLAYBACK_COMPLETED;
				if (mOnCompletionListener != null)
					mOnCompletionListener.onCompletion(mp);
			}
		});
		mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				if (mp == mMediaPlayer)
					mCurrentState = STATE_ERROR;
				// Returning true marks the error as handled, so MediaPlayer does not also call the
				// completion listener. The state stays ERROR until setVideoPath or stopPlayback.
				return true;
			}
		});
		mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				if (mp == mMediaPlayer && mOnBufferingUpdateListener != null)
					mOnBufferingUpdateListener.onBufferingUpdate(mp, percent);
			}
		});
		try {
			mMediaPlayer.setDataSource(path);
			// Without a surface yet, the player is given one later by onSurfaceTextureAvailable.
			if (mSurface != null)
				mMediaPlayer.setSurface(mSurface);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.prepareAsync();
			// If any setup step throws, the player is still held but the state is ERROR, and
			// start() refuses to run.
			mCurrentState = STATE_PREPARING;
		} catch (Exception e) {
			e.printStackTrace();
			mCurrentState = STATE_ERROR;
		}
	}

	/** 播放, at once or as soon as the source is prepared */
	public void start() {
		mStartWhenPrepared = true;
		// From PREPARING this only records the wish. For example, setVideoPath then start() leaves
		// the flag true, and onPrepared then calls start() again, which now plays.
		if (mMediaPlayer != null && (mCurrentState == STATE_PREPARED || mCurrentState == STATE_PAUSED
				|| mCurrentState == STATE_PLAYBACK_COMPLETED)) {
			mMediaPlayer.start();
			mCurrentState = STATE_PLAYING;
		}
	}

	public void pause() {
		mStartWhenPrepared = false;
		// In any other state only the flag changes, so a source still preparing stays PREPARED
		// instead of playing.
		if (mCurrentState == STATE_PLAYING) {
			mMediaPlayer.pause();
			mCurrentState = STATE_PAUSED;
		}
	}

	/** 暂停后继续 */
	public void resume() {
		// Unlike start, this does nothing when the source is prepared or completed.
		if (mCurrentState == STATE_PAUSED)
			start();
	}

	/** 播放完成后重新播放 */
	public void reStart() {
		if (mCurrentState == STATE_PLAYBACK_COMPLETED) {
			// Rewinds to the beginning, then relies on start accepting the COMPLETED state.
			mMediaPlayer.seekTo(0);
			start();
		}
	}

	/** 停止 and back to idle; safe when nothing plays */
	public void stopPlayback() {
		if (mMediaPlayer != null) {
			// Reset before release. The state returns to IDLE even when no player existed.
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mStartWhenPrepared = false;
		mCurrentState = STATE_IDLE;
	}

	public boolean isPlaying() {
		// Both conditions must hold: the state says playing and the player itself reports playing.
		return mCurrentState == STATE_PLAYING && mMediaPlayer.isPlaying();
	}

	private boolean isInPlaybackState() {
		// True for states 2 to 5, which are PREPARED, PLAYING, PAUSED and COMPLETED. It is false
		// for ERROR (-1), IDLE (0) and PREPARING (1).
		return mMediaPlayer != null && mCurrentState >= STATE_PREPARED;
	}

	public int getCurrentPosition() {
		// Gives 0 while no source is prepared, so callers can poll safely before onPrepared.
		return isInPlaybackState() ? mMediaPlayer.getCurrentPosition() : 0;
	}

	/** ms; -1 until the source is prepared */
	public int getDuration() {
		return isInPlaybackState() ? mMediaPlayer.getDuration() : -1;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		mOnCompletionListener = l;
	}

	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
		mOnBufferingUpdateListener = l;
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		// Kept in a field so that a later setVideoPath can attach it as well.
		mSurface = new Surface(surface);
		if (mMediaPlayer != null)
			mMediaPlayer.setSurface(mSurface);
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		// Detaches the player before the surface is released, so it no longer draws into it.
		if (mMediaPlayer != null)
			mMediaPlayer.setSurface(null);
		mSurface.release();
		mSurface = null;
		// Returning true lets TextureView release the SurfaceTexture itself.
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}
}
