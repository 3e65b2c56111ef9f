/*
 * Plays a local video file full screen, with gestures that show or hide the controls, pause or
 * resume, step the position by two seconds, and change music volume or window brightness. onCreate
 * binds the views, reads the title and path from the launching Intent, and then getVideo wires
 * every listener and starts playback. One main-thread Handler does the work: a 100 ms
 * PROGRESS_CHANGED loop refreshes the seek bar and the time text, HIDE_CONTROLER hides the panels,
 * and LEFT_GESTURE and RIGHT_GESTURE perform the seek steps that onScroll posts. Two small
 * handlers hide the overlay and the lock icon, and the isLock and isPlaying flags decide what
 * touches and buttons do.
 */
package cn.com.mitano.vfilm.xh_zgwdy.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.mitano.vfilm.xh_zgwdy.videoplayer_tools.VideoView;

import com.baidu.mobstat.StatService;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Expects the Intent extras "title" and "url". The listeners created in getVideo share this
 * Activity's fields rather than holding their own state.
 */
public class LocationVideoPlayer extends Activity {
    private static final String TAG = "location_video";

    /**
     * Registered in getVideo and unregistered in onDestroy when non-null; it writes the battery
     * percentage into tvVideoBattery.
     */
    BatteryReceiver batteryReceiver;

    private VideoView videoview;
    private SeekBar seekBar;
    /**
     * Path from the "url" Intent extra. The play button and long press use it again to reopen the
     * film after it has finished.
     */
    private String mp4_url;
    private TextView tvTime;
    private String time;
    /**
     * Tracks whether playback is running. The play button and long press flip it after acting;
     * onPrepared, both seek steps and onResume set it true, and onPause and onCompletion set it
     * false.
     */
    private boolean isPlaying = false;
    private int play_position;
    private RelativeLayout rl_function_lay;

    private ImageView ivBack;
    private ImageView ivPlay;
    private RelativeLayout rlTopTitle;
    private TextView tvVideoTitle;//视屏标题
    private TextView tvVideoNowTime;//当前时间
    private TextView tvVideoBattery;//电量
    private String title;
    /**
     * Set to true by showController and false by hideController. A single tap reads it to choose
     * between showing and hiding.
     */
    private boolean isControllerShow;//判断控制面板
    /**
     * Position in ms saved in onPause and restored in onResume. A value of 0 means there is
     * nothing to restore, so onResume neither seeks nor starts.
     */
    private int playedTime = 0;//记录播放时间
    /**
     * Position in ms after the last seek-bar drag step. The next step compares against it to pick
     * the forward or backward icon.
     */
    private int oldCurrentPosition;
    /**
     * Raw screen X where the last two-second seek step fired during a horizontal drag; -1 means no
     * step has fired yet. onDown and onFling set it back to -1.
     */
    int x = -1;

    /**
     * 最大声音
     */
    private int maxVolume = 1;
    /**
     * 当前声音
     */
    private int currentVolume = 0;
    /**
     * 当前亮度
     */
    private float mBrightness = -1f;
    /**
     * 控制声音音量
     */
    private AudioManager mAudioManager;

    /**
     * 音量、亮度、进度的提示布局
     */
    private RelativeLayout mVolumeBrightnessLayout;
    /**
     * 设置音量、亮度的背景
     */
    private ImageView mOperationBg;
    /**
     * 设置音量、亮度的文字
     */
    private TextView operationText;
    /**
     * Lock toggle. While isLock is true, onTouchEvent swallows every touch and only brings this
     * icon back, and the back button stays hidden.
     */
    private ImageView lock;
    private boolean isLock;
    /**
     * 第一次按下时
     */
    private boolean firstScroll = false;

    /**
     * 手势
     */
    private GestureDetector mGestureDetector;

    /**
     * 标示为调节进度
     */
    private static final int GESTURE_MODIFY_PROGRESS = 1;

    /**
     * 标示为调节音频
     */
    private static final int GESTURE_MODIFY_VOLUME = 2;
    /**
     * Set for a vertical drag that starts in the left two-fifths of the screen.
     */
    private static final int GESTURE_MODIFY_BRIGHT = 3;
    /**
     * 标示手势类型
     */
    private int GESTURE_FLAG = 0;

    /**
     * Display size read once in getVideo. onScroll uses the width to split the screen into left,
     * middle and right zones, and the height to scale vertical drags.
     */
    private int land_screenWidth;
    private int land_screenHeight;

    /**
     * Message codes handled by handler. PROGRESS_CHANGED reposts itself to keep the refresh loop
     * going.
     */
    private static final int PROGRESS_CHANGED = 4;

    private static final int HIDE_CONTROLER = 5;
    /**
     * Posted by onScroll each time a horizontal drag earns one two-second seek step.
     */
    private static final int LEFT_GESTURE = 6;
    private static final int RIGHT_GESTURE = 7;

    // 隐藏控制布局的延时
    private static final int DELAYEDTIME = 3000;

    /**
     * Handled by showing a toast that says the file may be incomplete.
     */
    private static final int ERROR = -1;

    /**
     * Set in onScroll when the current point lies more than 100 px from where the drag began.
     * After the first step, further steps fire only while this holds.
     */
    boolean pastSeekThreshold;
    /**
     * Created together with the Activity, so it is bound to the main thread's looper and every
     * case below runs on the UI thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ERROR:
                    Toast.makeText(LocationVideoPlayer.this, "视频播放异常,请检查该视频是否完整", Toast.LENGTH_SHORT).show();
                    break;
                case PROGRESS_CHANGED:
                    // 更新进度
                    int currentPosition = videoview.getCurrentPosition();
                    // The seek bar's max is the duration in ms, so the progress is set directly
                    // from the position.
                    seekBar.setProgress(currentPosition);
                    // 更新缓冲
                    int bufferPercentage = videoview.getBufferPercentage();
                    // Scales the buffered share to the bar's range. For example, a max of 120000
                    // and 50 % buffered give 60000. The max used here is the one set on an earlier
                    // tick or in onPrepared.
                    int secondaryProgress = seekBar.getMax() * bufferPercentage / 100;
                    seekBar.setSecondaryProgress(secondaryProgress);

                    int totalDuration = videoview.getDuration();
                    // The max is refreshed on every tick. Then 125000 ms becomes 125 s, which
                    // splits into minute 2 and second 5 and shows as 02:05.
                    seekBar.setMax(totalDuration);
                    totalDuration = totalDuration / 1000;
                    int minute = totalDuration / 60;
                    int second = totalDuration % 60;
                    // Minutes do not wrap at 60, so 3725 s (1:02:05) shows as 62:05.

                    currentPosition = currentPosition / 1000;
                    int currentMinute = currentPosition / 60;
                    int currentSecond = currentPosition % 60;

                    tvTime.setText(String.format("%02d:%02d", currentMinute, currentSecond)
                            + "/" + String.format("%02d:%02d", minute, second));
                    // Reposting keeps the refresh at about ten times a second.
                    sendEmptyMessageDelayed(PROGRESS_CHANGED, 100);
                    break;
                case HIDE_CONTROLER:
                    hideController();

                    break;
                case LEFT_GESTURE://左滑
                    // The target is in whole seconds: the position is truncated, 2 s is taken off,
                    // and the result is clamped at 0. For example, 5900 ms gives 5 - 2 = 3 s, so
                    // the seek lands at 3000 ms; 1500 ms gives -1, clamped to 0.
                    int leftTarget = videoview.getCurrentPosition() / 1000 - 2;
                    if (leftTarget < 0) {
                        leftTarget = 0;
                    }
                    videoview.seekTo(leftTarget * 1000);
                    // Starting after the seek means a step always resumes playback, even from
                    // pause, so the flag and the icon are set to match.
                    videoview.start();
                    seekBar.setProgress(leftTarget * 1000);
                    isPlaying = true;
                    ivPlay.setImageResource(R.drawable.video_pause_selector);

                    int leftDuration = videoview.getDuration();
                    seekBar.setMax(leftDuration);
                    // Splits the duration into hours, minutes and seconds. For example, 3725 s
                    // gives 62 minutes, hour 1 and second 5, and the minutes then wrap to 2, so it
                    // reads 01:02:05.
                    leftDuration = leftDuration / 1000;
                    int leftDurationMinute = leftDuration / 60;
                    int leftDurationHour = leftDurationMinute / 60;
                    int leftDurationSecond = leftDuration % 60;
                    leftDurationMinute = leftDurationMinute % 60;

                    // Splits the target the same way. For example, 65 s gives 01:05 in the short
                    // form.
                    int leftMinute = leftTarget / 60;
                    int leftHour = leftMinute / 60;
                    int leftSecond = leftTarget % 60;
                    leftMinute = leftMinute % 60;
                    // The hour form is used for both when the film is at least one hour long.
                    if (leftDurationHour != 0) {
                        operationText.setText(String.format("%02d:%02d:%02d", leftHour, leftMinute, leftSecond)
                                + " / " + String.format("%02d:%02d:%02d", leftDurationHour, leftDurationMinute, leftDurationSecond));
                    } else {
                        operationText.setText(String.format("%02d:%02d", leftMinute, leftSecond)
                                + " / " + String.format("%02d:%02d", leftDurationMinute, leftDurationSecond));
                    }

                    // The tui icon marks a backward step and jin a forward one. The overlay shown
                    // here is hidden again by endGesture through mDismissHandler, or by
                    // hideController.
                    mOperationBg.setImageResource(R.drawable.tui);
                    mVolumeBrightnessLayout.setVisibility(View.VISIBLE);
                    break;
                case RIGHT_GESTURE://右滑
                    // Same truncation as the left step, with 2 s added. For example, 5900 ms gives
                    // 5 + 2 = 7 s, so the seek lands at 7000 ms.
                    int rightTarget = videoview.getCurrentPosition() / 1000 + 2;
                    Log.i(TAG, "k:" + rightTarget);
                    videoview.seekTo(rightTarget * 1000);
                    videoview.start();
                    seekBar.setProgress(rightTarget * 1000);
                    isPlaying = true;
                    ivPlay.setImageResource(R.drawable.video_pause_selector);

                    int rightDuration = videoview.getDuration();
                    seekBar.setMax(rightDuration);
                    rightDuration = rightDuration / 1000;
                    int rightDurationMinute = rightDuration / 60;
                    int rightDurationHour = rightDurationMinute / 60;
                    int rightDurationSecond = rightDuration % 60;
                    rightDurationMinute = rightDurationMinute % 60;

                    int rightMinute = rightTarget / 60;
                    int rightHour = rightMinute / 60;
                    int rightSecond = rightTarget % 60;
                    rightMinute = rightMinute % 60;
                    // Chooses the hour form the same way as the left step.
                    if (rightDurationHour != 0) {
                        operationText.setText(String.format("%02d:%02d:%02d", rightHour, rightMinute, rightSecond)
                                + " / " + String.format("%02d:%02d:%02d", rightDurationHour, rightDurationMinute, rightDurationSecond));
                    } else {
                        operationText.setText(String.format("%02d:%02d", rightMinute, rightSecond)
                                + " / " + String.format("%02d:%02d", rightDurationMinute, rightDurationSecond));
                    }

                    mOperationBg.setImageResource(R.drawable.jin);
                    mVolumeBrightnessLayout.setVisibility(View.VISIBLE);
                    break;
            }
        }

    }
    ;

    /**
     * Hides the volume, brightness and progress overlay. endGesture posts to it, and a touch-down
     * or move cancels any post that is still queued.
     */
    private Handler mDismissHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mVolumeBrightnessLayout.setVisibility(View.GONE);
        }
    };

    /**
     * Hides the lock icon. It is posted with a 3 s delay when playback is set up, when the lock is
     * toggled, and from endGesture while unlocked.
     */
    private Handler dismissLockHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            lock.setVisibility(View.GONE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before init looks up the views.
        setContentView(R.layout.video_location_player);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;// 设置全屏
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);//允许布局超出屏幕范围
        // Order matters: init binds the views, getData reads the extras, and getVideo uses both.
        init();
        getData();
        getVideo();

    }

    private void init() {
        videoview = (VideoView) findViewById(R.id.videoview);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        rl_function_lay = (RelativeLayout) findViewById(R.id.rl_function_lay);
        rlTopTitle = (RelativeLayout) findViewById(R.id.rlTopTitle);
        ivBack = (ImageView) findViewById(R.id.back);
        ivPlay = (ImageView) findViewById(R.id.play);
        tvTime = (TextView) findViewById(R.id.time);
        tvVideoTitle = (TextView) findViewById(R.id.tvVideoTitle);
        tvVideoNowTime = (TextView) findViewById(R.id.tvVideoNowTime);
        tvVideoBattery = (TextView) findViewById(R.id.tvVideoBattery);
        lock = (ImageView) findViewById(R.id.lock);
    }

    private void getData() {
        // Either extra may be null. A null title leaves the title text empty, and a null url skips
        // setVideoPath.
        title = getIntent().getStringExtra("title");
        //本地的url地址
        mp4_url = getIntent().getStringExtra("url");
    }

    private void getVideo() {
        //初始化声音/亮度控制
        getVideoTouch();
        // The lock icon hides itself after 3 s unless a touch-down or move cancels the message
        // first.
        dismissLockHandler.sendEmptyMessageDelayed(0, DELAYEDTIME);

        //获取屏幕尺寸
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        // Read once here; a later change of size does not update the values.
        land_screenWidth = display.getWidth();
        land_screenHeight = display.getHeight();

        //视频标题
        tvVideoTitle.setText(title);
        //底部信息
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        batteryReceiver = new BatteryReceiver();
        // The battery broadcast is sticky, so the receiver gets the current level as soon as it is
        // registered.
        registerReceiver(batteryReceiver, intentFilter);
        // The 24-hour clock. The text is set once here and never refreshed.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm");
        String date = sDateFormat.format(new Date());
        tvVideoNowTime.setText(" 时间:" + date);

        //播放视频
        Log.i(TAG, "url =" + mp4_url);
        if (mp4_url != null) {
            videoview.setVideoPath(mp4_url);
            videoview.start();
        }

        if (play_position != 0) {
            videoview.seekTo(play_position);
        } else {
            videoview.seekTo(0);
        }
        // onPrepared rewrites this text and sets the seek bar's max from the duration it reads
        // there.
        int allDuration = videoview.getDuration();
        allDuration = allDuration / 1000;
        int minute = allDuration / 60;
        int second = allDuration % 60;

        tvTime.setText("00:00/" + String.format("%02d:%02d", minute, second));

        videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // The panels are shown, and then HIDE_CONTROLER is sent without delay, so
                // hideController runs on the next turn of the loop. hideControllerDelay below
                // queues one more hide 3 s later.
                if (!isControllerShow) {
                    showController();
                }

                rl_function_lay.setVisibility(View.VISIBLE);
                handler.sendEmptyMessage(HIDE_CONTROLER);
                //更新视频总时间
                int allDuration = videoview.getDuration();
                seekBar.setMax(allDuration);
                allDuration = allDuration / 1000;
                int minute = allDuration / 60;
                int second = allDuration % 60;
                //更新播放时间
                tvTime.setText(String.format("%02d:%02d", minute, second) + "/" + time);
                videoview.start();
                ivPlay.setImageResource(R.drawable.video_pause_selector);
                Log.i(TAG, "难道走这了不成?--->:" + isPlaying);
                isPlaying = true;
                // The delayed hide is followed by the start of the 100 ms progress loop, which
                // onCompletion and onDestroy cancel.
                hideControllerDelay();
                //发送更新视频进度条
                handler.sendEmptyMessage(PROGRESS_CHANGED);
            }
        });

        videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // The player is released, so the progress loop stops and the button shows play;
                // a tap on it (or a long press) opens the film again.
                videoview.stopPlayback();
                handler.removeMessages(PROGRESS_CHANGED);
                ivPlay.setImageResource(R.drawable.video_play_selector);
                isPlaying = false;
            }
        });
        //播放错误时
        videoview.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                videoview.stopPlayback();
                // The dialog is not cancelable, so back or an outside tap cannot dismiss it; only
                // its button closes it.
                new AlertDialog.Builder(LocationVideoPlayer.this)
                        .setTitle("提示")
                        .setMessage("您的网络有问题,请检查网络")
                        .setPositiveButton("知道了",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        videoview.stopPlayback();

                                    }
                                }).setCancelable(false).show();
                return false;
            }
        });

        //拖动seekBar时调用
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Letting go of the bar schedules the hide 3 s later. Grabbing it cancels any
                // pending hide, so the panel stays up while the user drags.
                handler.sendEmptyMessageDelayed(HIDE_CONTROLER, DELAYEDTIME);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                handler.removeMessages(HIDE_CONTROLER);
            }

            @Override
            public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
                // Only user drags seek. The progress loop's own setProgress calls arrive with
                // fromUser false and are ignored here.
                if (fromUser) {
                    // The progress is in ms, because the max is the duration.
                    videoview.seekTo(progress);

                    //更新视频时间
                    int currentPosition = videoview.getCurrentPosition();
                    seekbar.setProgress(currentPosition);
                    //更新视频总时间
                    int allDuration = videoview.getDuration();
                    seekBar.setMax(allDuration);
                    allDuration = allDuration / 1000;
                    int allminute = allDuration / 60;
                    int allSecond = allDuration % 60;
                    //更新播放时间
                    currentPosition = currentPosition / 1000;
                    int minute = currentPosition / 60;
                    int second = currentPosition % 60;
                    tvTime.setText(String.format("%02d:%02d", minute, second) + "/" + String.format("%02d:%02d", allminute, allSecond));
                    //拉动进度条时候布局显示
                    mVolumeBrightnessLayout.setVisibility(View.VISIBLE);
                    operationText.setText(String.format("%02d:%02d", minute, second) + "/" + String.format("%02d:%02d", allminute, allSecond));

                    Log.i("location_video", "vv.getCurrentPosition():" + videoview.getCurrentPosition());
                    Log.i("location_video", "oldCurrentPosition:" + oldCurrentPosition);
                    // Compares the position after the seek with the previous drag step. Forward
                    // shows jin; equal or backward shows tui. The first comparison in the
                    // Activity's life is against 0.
                    if (videoview.getCurrentPosition() > oldCurrentPosition) {
                        mOperationBg.setImageResource(R.drawable.jin);
                    } else {
                        mOperationBg.setImageResource(R.drawable.tui);
                    }
                    oldCurrentPosition = videoview.getCurrentPosition();
                    Log.i("location_video", "vv.getCurrentPosition():" + videoview.getCurrentPosition());

                    // 更新缓冲
                    int bufferPercentage = videoview.getBufferPercentage();
                    int secondaryProgress = seekbar.getMax() * bufferPercentage / 100;
                    seekBar.setSecondaryProgress(secondaryProgress);

                }

            }
        });

        //返回监听
        ivBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // finish ends the Activity, and onPause and onDestroy then pause playback and
                // unregister the receiver.
                finish();
            }
        });

        ivPlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i(TAG, "ivPlay.onClick-isPlaying:" + isPlaying);
                if (!isPlaying) {
                    if (videoview.getDuration() == -1) {
                        // Released at the film's end: open it again; onPrepared starts it.
                        videoview.setVideoPath(mp4_url);
                    }
                    videoview.start();
                    ivPlay.setImageResource(R.drawable.video_pause_selector);
                } else {
                    videoview.pause();
                    ivPlay.setImageResource(R.drawable.video_play_selector);
                }

                // Every press of the button shows the panels and restarts the 3 s hide countdown.
                handler.removeMessages(HIDE_CONTROLER);
                showController();
                hideControllerDelay();
                // The flag flips after the player call, so it reflects the action just taken.
                isPlaying = !isPlaying;
            }
        });

        lock.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unlocking brings back the back button and the panels and restarts the lock
                // icon's 3 s hide. endGesture runs before isLock is cleared, so it does not post a
                // second lock-icon hide.
                if (isLock) {
                    lock.setImageResource(R.drawable.unlock_selector);
                    dismissLockHandler.removeMessages(0);
                    dismissLockHandler.sendEmptyMessageDelayed(0, DELAYEDTIME);

                    ivBack.setVisibility(View.VISIBLE);
                    showController();
                    endGesture();

                    isLock = false;
                } else {
                    // Locking hides the panels and the back button. The lock icon hides after 3 s,
                    // and any touch while locked shows it again.
                    lock.setImageResource(R.drawable.lock_selector);
                    ivBack.setVisibility(View.GONE);
                    hideController();

                    dismissLockHandler.removeMessages(0);
                    dismissLockHandler.sendEmptyMessageDelayed(0, DELAYEDTIME);

                    isLock = true;
                }
            }
        });

        GestureDetector.SimpleOnGestureListener mSimpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
            /**
             * 双击事件
             */
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                Log.i(TAG, "onDoubleTap");
                //双击显示控制面板
                handler.removeMessages(HIDE_CONTROLER);
                showController();
                hideControllerDelay();
                return true;
            }

            /**
             * 确定单击事件
             */
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                Log.i(TAG, "onSingleTapConfirmed");

                // A tap toggles. Hidden panels appear and hide again after 3 s. Shown panels hide
                // at once, and the lock icon, which showController made visible, is hidden too
                // unless the screen is locked.
                if (!isControllerShow) {
                    handler.removeMessages(HIDE_CONTROLER);
                    showController();
                    // 3秒之后消失
                    hideControllerDelay();
                } else {
                    handler.removeMessages(HIDE_CONTROLER);
                    hideController();
                    if (!isLock) {
                        lock.setVisibility(View.GONE);
                    }
                }
                return true;
            }

            /**
             * 按下事件
             */
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning false lets onTouchEvent also run its ACTION_DOWN branch, which cancels
                // the pending hides. Each drag steps from its own touch-down, fling or not.
                firstScroll = true;
                x = -1;
                return false;
            }

            /**
             *
             长按事件
             */
            @Override
            public void onLongPress(MotionEvent e) {
                Log.i(TAG, "onLongPress-isPlaying:" + isPlaying);
                //长按切换播放/暂停
                if (!isPlaying) {
                    if (videoview.getDuration() == -1) {
                        // Released at the film's end: open it again; onPrepared starts it.
                        videoview.setVideoPath(mp4_url);
                    }
                    videoview.start();
                    ivPlay.setImageResource(R.drawable.video_pause_selector);
                    // Long press toggles playback without showing the panels; it only cancels a
                    // pending hide.
                    handler.removeMessages(HIDE_CONTROLER);
                } else {
                    videoview.pause();
                    ivPlay.setImageResource(R.drawable.video_play_selector);
                    handler.removeMessages(HIDE_CONTROLER);
                }
                isPlaying = !isPlaying;
            }

            /**
             * 滑动
             */
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                Log.i(TAG, "进入onScroll");
                // mOldX and mOldY are the touch-down point, so the zone and the vertical amounts
                // are measured from where the drag began. y is the current raw screen Y.
                float mOldX = e1.getX(), mOldY = e1.getY();
                int y = (int) e2.getRawY();

                // The first scroll after each touch-down fixes the gesture type until the finger
                // lifts. A vertical start in the middle fifth leaves GESTURE_FLAG 0, so that drag
                // does nothing.
                if (firstScroll) {
                    // 每次触摸屏幕后的第一次scroll决定手势类型，直到离开屏幕
                    GESTURE_FLAG = 0;
                    // Horizontal wins ties. For example, a first move with distanceX 5 and
                    // distanceY 5 selects progress.
                    if (Math.abs(distanceX) >= Math.abs(distanceY)) {
                        GESTURE_FLAG = GESTURE_MODIFY_PROGRESS;
                    } else {
                        // 如果手势触摸位置在屏幕右侧，则表示调节声音
                        if (mOldX > land_screenWidth * 3.0 / 5) {
                            GESTURE_FLAG = GESTURE_MODIFY_VOLUME;
                            // 如果手势触摸位置在屏幕左侧，则表示调节亮度
                        } else if (mOldX < land_screenWidth * 2.0 / 5) {
                            GESTURE_FLAG = GESTURE_MODIFY_BRIGHT;
                        }
                    }
                }
                if (GESTURE_FLAG == GESTURE_MODIFY_PROGRESS) {
                    // 水平滑动超过100像素才算有效
                    if (e2.getX() - e1.getX() > 100 || e1.getX() - e2.getX() > 100) {
                        pastSeekThreshold = true;
                    } else {
                        pastSeekThreshold = false;
                    }
                    // The first step needs the raw drag to exceed 100 px from touch-down. For
                    // example, down at 300 and now at 420 gives 120, which fires one forward step
                    // and sets x to 420. After that, any scroll event that moves past x in either
                    // direction fires another step while the drag is still more than 100 px from
                    // its start.
                    if (x == -1) {
                        //右滑
                        if (e2.getRawX() - e1.getRawX() > 100) {
                            x = (int) e2.getRawX();
                            handler.sendEmptyMessage(RIGHT_GESTURE);
                        } else if (e1.getRawX() - e2.getRawX() > 100) {
                            //左滑
                            x = (int) e2.getRawX();
                            handler.sendEmptyMessage(LEFT_GESTURE);
                        }
                    } else {
                        if (pastSeekThreshold && e2.getRawX() > x) {
                            Log.i(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                            x = (int) e2.getRawX();
                            //右滑
                            handler.sendEmptyMessage(RIGHT_GESTURE);
                        } else if (pastSeekThreshold && e2.getRawX() < x) {
                            Log.i(TAG, "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
                            x = (int) e2.getRawX();
                            //左滑
                            handler.sendEmptyMessage(LEFT_GESTURE);
                        }
                    }
                } else if (GESTURE_FLAG == GESTURE_MODIFY_VOLUME) {
                    // An upward drag gives a positive share of the screen height. For example, a
                    // 270 px climb on a 1080 px tall screen gives 0.25. The share is measured from
                    // touch-down, so it is the whole drag so far.
                    float volumePercent = (mOldY - y) / land_screenHeight;
                    onVolumeSlide(volumePercent);
                } else if (GESTURE_FLAG == GESTURE_MODIFY_BRIGHT) {
                    onBrightnessSlide((mOldY - y) / land_screenHeight);
                }
                firstScroll = false;
                // SimpleOnGestureListener returns false here, so onTouchEvent also runs its
                // ACTION_MOVE branch and keeps the hides cancelled.
                return super.onScroll(e1, e2, distanceX, distanceY);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                x = -1;
                return super.onFling(e1, e2, velocityX, velocityY);
            }

            // The volume is set absolutely from a baseline plus the whole drag. The baseline is
            // re-read only when it is -1, which endGesture sets, so until the first endGesture the
            // value from getVideoTouch is used and the icon setup below is skipped.
            private void onVolumeSlide(float percent) {
                Log.i(TAG, "进入onVolumeSlide");

                if (currentVolume == -1) {
                    //取一次,不再获取
                    currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    if (currentVolume < 0) {
                        currentVolume = 0;
                    }
                    // 显示
                    mOperationBg.setImageResource(R.drawable.volume);
                    mDismissHandler.removeMessages(0);
                    mVolumeBrightnessLayout.setVisibility(View.VISIBLE);
                }
                // The cast truncates toward zero. For example, maxVolume 15, baseline 6 and
                // percent 0.25 give 3 + 6 = 9, while percent -0.1 gives -1 + 6 = 5.
                int index = (int) (percent * maxVolume) + currentVolume;
                if (index > maxVolume) {
                    index = maxVolume;
                } else if (index < 0) {
                    index = 0;
                }
                // 变更声音
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
                // 变更显示的百分比
                int i = index * 100 / maxVolume;
                operationText.setText(i + " %");
            }

            // The baseline is the window's screenBrightness, read once per gesture. The window
            // default is negative, meaning the system brightness applies, so any value of zero or
            // below becomes 0.5.
            private void onBrightnessSlide(float percent) {//亮度控制
                Log.i(TAG, "进入onBrightnessSlide");

                if (mBrightness < 0) {
                    mBrightness = getWindow().getAttributes().screenBrightness;
                    if (mBrightness <= 0.00f)
                        mBrightness = 0.5f;
                    if (mBrightness < 0.01f)
                        mBrightness = 0.01f;
                    // 显示
                    mOperationBg.setImageResource(R.drawable.light);
                    mVolumeBrightnessLayout.setVisibility(View.VISIBLE);
                }
                WindowManager.LayoutParams lpa = getWindow().getAttributes();
                // The result is clamped to the range 0.01 to 1.0. For example, a baseline of 0.5
                // and percent 0.25 give 0.75.
                lpa.screenBrightness = mBrightness + percent;
                if (lpa.screenBrightness > 1.0f) {
                    lpa.screenBrightness = 1.0f;
                } else if (lpa.screenBrightness < 0.01f) {
                    lpa.screenBrightness = 0.01f;
                }
                getWindow().setAttributes(lpa);
                Log.i(TAG, "lpa.screenBrightness:" + lpa.screenBrightness);

                //变更显示的百分比
                float f = lpa.screenBrightness;
                // Math.round(float) returns an int, which is stored back into the float. So 0.75
                // becomes 75.0, and dropping the last two characters of "75.0" leaves "75".
                f = Math.round(f * 100);
                Log.i(TAG, "f:" + f);
                String ff = String.valueOf(f);
                ff = ff.substring(0, ff.length() - 2);//去除小数点
                ff = ff + "%";
                operationText.setText((ff));
            }
        };

        // The detector is fed only from onTouchEvent. Until it is built, that method falls back to
        // the default Activity handling.
        mGestureDetector = new GestureDetector(mSimpleOnGestureListener);
    }

    /**
     * 初始化声音/亮度控制及其提示视图
     */
    private void getVideoTouch() {
        // maxVolume and currentVolume seed the volume slide. The overlay views looked up here are
        // also used by the seek steps and the seek bar, so this runs first in getVideo, before any
        // message is posted.
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        mVolumeBrightnessLayout = (RelativeLayout) findViewById(R.id.operation_volume_brightness);
        mOperationBg = (ImageView) findViewById(R.id.operation_bg);
        operationText = (TextView) findViewById(R.id.operationText);

    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = false;
        if (mGestureDetector != null) {
            if (isLock) {
                lock.setVisibility(View.VISIBLE);
                ret = true;
            } else {
                ret = mGestureDetector.onTouchEvent(event);
                if (!ret) {
                    // Up ends the gesture: it restarts the 3 s hide, resets the slide baselines
                    // and hides the overlay. Down and move cancel every pending hide, so the
                    // panels, the overlay and the lock icon stay up during a touch.
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            handler.removeMessages(HIDE_CONTROLER);
                            hideControllerDelay();
                            endGesture();
                            break;
                        case MotionEvent.ACTION_DOWN:
                            mDismissHandler.removeMessages(0);
                            handler.removeMessages(HIDE_CONTROLER);
                            dismissLockHandler.removeMessages(0);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            mDismissHandler.removeMessages(0);
                            handler.removeMessages(HIDE_CONTROLER);
                            dismissLockHandler.removeMessages(0);
                            break;
                    }
                    ret = super.onTouchEvent(event);
                }
            }
        } else {
            ret = super.onTouchEvent(event);
        }

        return ret;
    }


    /**
     * 结束滑动事件
     */
    private void endGesture() {
        // -1 makes the next slide re-read the volume and brightness baselines, so each gesture
        // starts from the current values.
        currentVolume = -1;
        mBrightness = -1f;

        mDismissHandler.removeMessages(0);
        // Any queued hide is replaced with one that runs on the next turn of the loop.
        mDismissHandler.sendEmptyMessage(0);
        // While locked, the lock icon's hide is scheduled by the lock button instead.
        if (!isLock) {
            dismissLockHandler.sendEmptyMessageDelayed(0, DELAYEDTIME);
        }
    }

    /**
     * 延时隐藏控制布局
     */
    private void hideControllerDelay() {
        // Earlier posts are not cancelled here. Callers that need a fresh 3 s window remove
        // HIDE_CONTROLER first.
        handler.sendEmptyMessageDelayed(HIDE_CONTROLER, DELAYEDTIME);
    }

    /**
     * 隐藏控制布局
     */
    private void hideController() {
        // The lock icon is left as it is; callers that want it hidden do that themselves.
        rl_function_lay.setVisibility(View.GONE);
        rlTopTitle.setVisibility(View.GONE);
        mVolumeBrightnessLayout.setVisibility(View.GONE);
        isControllerShow = false;
    }

    private void showController() {
        rl_function_lay.setVisibility(View.VISIBLE);
        rlTopTitle.setVisibility(View.VISIBLE);
        lock.setVisibility(View.VISIBLE);
        isControllerShow = true;
    }

    @Override
    protected void onResume() {
        // Baidu Mobile Stats page timing starts here and ends in onPause.
        StatService.onResume(this);
        if (videoview != null) {
            // Seeks to the position saved by onPause and starts. Even a film the user had paused
            // before leaving resumes playing, unless it was at position 0.
            if (playedTime != 0) {
                videoview.seekTo(playedTime);
                videoview.start();
                isPlaying = true;
            }
            if (videoview.isPlaying()) {
                ivPlay.setImageResource(R.drawable.video_pause_selector);
            }

        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        StatService.onPause(this);
        if (videoview != null) {
            // The position is saved before pausing so that onResume can return to it.
            playedTime = videoview.getCurrentPosition();
            videoview.pause();
            ivPlay.setImageResource(R.drawable.video_play_selector);
            isPlaying = false;

        }
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        // Both loops on handler are cancelled, so no queued progress refresh or hide runs after
        // this point.
        handler.removeMessages(PROGRESS_CHANGED);
        handler.removeMessages(HIDE_CONTROLER);
        if (batteryReceiver != null) {
            unregisterReceiver(batteryReceiver);
        }
        if (videoview != null && videoview.isPlaying()) {
            videoview.stopPlayback();
        }
        super.onDestroy();
    }


    /**
     * Non-static inner class, so it can write to tvVideoBattery. It lives only between
     * registration in getVideo and onDestroy.
     */
    class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                int level = intent.getIntExtra("level", 0);
                int scale = intent.getIntExtra("scale", 100);
                // Falls back to 0 and 100 when an extra is missing. For example, level 45 of scale
                // 50 shows 90 %.
                tvVideoBattery.setText("电量:" + level * 100 / scale + "%");
            }
        }
    }
}
