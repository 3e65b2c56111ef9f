/*
 * Keeps two states: mCurrentState is where the player is, and mTargetState is what the caller last
 * asked for. Prepare, completion and error callbacks move mCurrentState, and on preparing
 * mTargetState and mSeekWhenPrepared are applied. The SurfaceHolder callback attaches the display
 * whenever both the surface and the player exist. Private listeners wrap the caller's, so state is
 * updated before the caller hears of an event.
 */
package cn.com.mitano.vfilm.xh_zgwdy.videoplayer_tools;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

/**
 * 视频播放控件: a SurfaceView playing one source through a MediaPlayer, as android.widget.VideoView
 * does, plus setVideoScale and a buffering listener. seekTo and start given before the source is
 * prepared are kept and done once it is.
 */
public class VideoView extends SurfaceView {
	private static final int STATE_ERROR = -1;
	private static final int STATE_IDLE = 0;
	private static final int STATE_PREPARING = 1;
	private static final int STATE_PREPARED = 2;
	private static final int STATE_PLAYING = 3;
	private static final int STATE_PAUSED = 4;
	private static final int STATE_PLAYBACK_COMPLETED = 5;

	private MediaPlayer mMediaPlayer;
	private SurfaceHolder mSurfaceHolder;
	private int mCurrentState = STATE_IDLE;
	/**
	 * Survives release() and so carries over to the next source; only stopPlayback, completion and
	 * errors overwrite it.
	 */
	private int mTargetState = STATE_IDLE;
	/**
	 * A position in ms to seek to once prepared; 0 means no pending seek.
	 */
	private int mSeekWhenPrepared;
	private int mCurrentBufferPercentage;

	private MediaPlayer.OnPreparedListener mOnPreparedListener;
	private MediaPlayer.OnCompletionListener mOnCompletionListener;
	private MediaPlayer.OnErrorListener mOnErrorListener;
	private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The surface may be created before or after setVideoPath; both paths attach the display.
		getHolder().addCallback(mSHCallback);
	}

	/** 设置播放地址 and start preparing it, dropping any source before it */
	public void setVideoPath(String path) {
		// Only mCurrentState is reset here. After start(), a later setVideoPath(b) still has
		// target PLAYING, so b plays as soon as it is prepared.
		release();
		mSeekWhenPrepared = 0;
		mCurrentBufferPercentage = 0;
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnPreparedListener(mPreparedListener);
		mMediaPlayer.setOnCompletionListener(mCompletionListener);
		mMediaPlayer.setOnErrorListener(mErrorListener);
		mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
		try {
			mMediaPlayer.setDataSource(path);
			if (mSurfaceHolder != null)
				mMediaPlayer.setDisplay(mSurfaceHolder);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setScreenOnWhilePlaying(true);
			mMediaPlayer.prepareAsync();
			mCurrentState = STATE_PREPARING;
		} catch (Exception e) {
			mCurrentState = STATE_ERROR;
			mTargetState = STATE_ERROR;
			// A setup failure takes the same path as a player error: both states become ERROR, the
			// caller's error listener runs, and the completion listener runs if that listener did
			// not handle it.
			mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	/** 宽高 in px, -1 filling the parent */
	public void setVideoScale(int width, int height) {
		// The view must already have layout params, as it does once inflated into or added to a
		// parent. -2 wraps the content.
		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.width = width;
		lp.height = height;
		setLayoutParams(lp);
	}

	public void start() {
		if (isInPlaybackState()) {
			mMediaPlayer.start();
			mCurrentState = STATE_PLAYING;
		}
		// The target is set even when nothing can play yet, so a call made while preparing is
		// carried out in onPrepared.
		mTargetState = STATE_PLAYING;
	}

	public void pause() {
		if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			mCurrentState = STATE_PAUSED;
		}
		// Before the source is prepared this only changes the target, so the source will not start
		// on its own.
		mTargetState = STATE_PAUSED;
	}

	public void seekTo(int msec) {
		if (isInPlaybackState()) {
			mMediaPlayer.seekTo(msec);
			// An immediate seek cancels any pending one. seekTo(5000) while preparing stores 5000,
			// and onPrepared calls seekTo(5000) again, which then seeks and clears it.
			mSeekWhenPrepared = 0;
		} else {
			mSeekWhenPrepared = msec;
		}
	}

	public void stopPlayback() {
		release();
		// With the target IDLE, a following setVideoPath does not start on its own.
		mTargetState = STATE_IDLE;
	}

	public boolean isPlaying() {
		return isInPlaybackState() && mMediaPlayer.isPlaying();
	}

	/** -1 until the source is prepared */
	public int getDuration() {
		return isInPlaybackState() ? mMediaPlayer.getDuration() : -1;
	}

	public int getCurrentPosition() {
		return isInPlaybackState() ? mMediaPlayer.getCurrentPosition() : 0;
	}

	public int getBufferPercentage() {
		// The last percent reported, or 0 when no player is held.
		return mMediaPlayer != null ? mCurrentBufferPercentage : 0;
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		mOnCompletionListener = l;
	}

	/** A listener returning false lets the completion listener run as well */
	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		mOnErrorListener = l;
	}

	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
		mOnBufferingUpdateListener = l;
	}

	private boolean isInPlaybackState() {
		// True for PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED.
		return mMediaPlayer != null && mCurrentState != STATE_ERROR
				&& mCurrentState != STATE_IDLE && mCurrentState != STATE_PREPARING;
	}

	private void release() {
		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mCurrentState = STATE_IDLE;
	}

	private MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
		public void onPrepared(MediaPlayer mp) {
			if (mp != mMediaPlayer)
				return;
			mCurrentState = STATE_PREPARED;
			// The caller's listener already sees PREPARED, so it can call start or seekTo
			// directly.
			if (mOnPreparedListener != null)
				mOnPreparedListener.onPrepared(mp);
			// The caller's listener may have set a new source or stopped playback; the pending
			// seek and start then belong to no player and are skipped.
			if (mp != mMediaPlayer)
				return;
			if (mSeekWhenPrepared != 0)
				seekTo(mSeekWhenPrepared);
			if (mTargetState == STATE_PLAYING)
				start();
		}
	};

	private MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			if (mp != mMediaPlayer)
				return;
			mCurrentState = STATE_PLAYBACK_COMPLETED;
			// With the target no longer PLAYING, a source set after completion waits for start().
			mTargetState = STATE_PLAYBACK_COMPLETED;
			if (mOnCompletionListener != null)
				mOnCompletionListener.onCompletion(mp);
		}
	};

	private MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
		public boolean onError(MediaPlayer mp, int what, int extra) {
			if (mp != mMediaPlayer)
				return true;
			mCurrentState = STATE_ERROR;
			mTargetState = STATE_ERROR;
			boolean handled = mOnErrorListener != null && mOnErrorListener.onError(mp, what, extra);
			// Not handled: the completion listener runs, unless a new source was set meanwhile
			if (!handled && (mMediaPlayer == null || mMediaPlayer == mp) && mOnCompletionListener != null)
				mOnCompletionListener.onCompletion(mp);
			// Always true, so MediaPlayer never calls completion itself; completion after an error
			// comes only through the branch above.
			return true;
		}
	};

	private MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			// Stored for getBufferPercentage before the caller's listener is told.
			mCurrentBufferPercentage = percent;
			if (mOnBufferingUpdateListener != null)
				mOnBufferingUpdateListener.onBufferingUpdate(mp, percent);
		}
	};

	private SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
		public void surfaceCreated(SurfaceHolder holder) {
			// Kept so that a source set later gets this display in setVideoPath.
			mSurfaceHolder = holder;
			if (mMediaPlayer != null)
				mMediaPlayer.setDisplay(holder);
		}

		public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
			// A source set while the surface is gone gets no display until surfaceCreated runs
			// again.
			mSurfaceHolder = null;
			if (mMediaPlayer != null)
				mMediaPlayer.setDisplay(null);
		}
	};
}
