/*
 * Plays one online film in a screen that switches between a 200 dp portrait player and a landscape
 * fullscreen player, and loads the film's details, a recommendation list and comments from the
 * server. Loading is a chain: a worker thread fetches the details, the main-thread handler parses
 * them into mp4_url and the intro text and starts the recommendation fetch, and that reply calls
 * getVideo, which wires the player, buttons and gestures. Control visibility is driven by delayed
 * messages (HIDE_CONTROLER and the lock and overlay dismiss handlers) that touches cancel and
 * re-arm, while a PROGRESS_CHANGED message reposts itself every 100 ms to move the seek bar.
 * Fullscreen is the flag isEnlarge plus a requested orientation, and onConfigurationChanged
 * rebuilds the layout from that flag using the fixed ids set in init. Collect and history entries
 * are JSON arrays in preferences keyed by film id, and cache state comes from the
 * DownloadVideoData lists and its handler messages.
 */
package cn.com.mitano.vfilm.xh_zgwdy.client;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.mitano.vfilm.xh_zgwdy.adapter.VideoListMiniAdapter;
import cn.com.mitano.vfilm.xh_zgwdy.downloadUtil.DownloadVideoData;
import cn.com.mitano.vfilm.xh_zgwdy.entity.NewsMain;
import cn.com.mitano.vfilm.xh_zgwdy.entity.VideoComment;
import cn.com.mitano.vfilm.xh_zgwdy.entity.Videos;
import cn.com.mitano.vfilm.xh_zgwdy.http.ServiceInterface;
import cn.com.mitano.vfilm.xh_zgwdy.util.DensityUtil;
import cn.com.mitano.vfilm.xh_zgwdy.util.IoFileTools;
import cn.com.mitano.vfilm.xh_zgwdy.util.MyPreferenceUtil;
import cn.com.mitano.vfilm.xh_zgwdy.videoplayer_tools.VideoView;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.baidu.mobstat.StatService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import kankan.wheel.widget.SwipeBackLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zrc.widget.SimpleFooter;
import zrc.widget.SimpleHeader;

public class VideoDetailMini extends Activity {
	/**
	 * Message codes for handler: worker threads store a reply in a field and then post ERROR,
	 * GETVIDEO, HOTRECOMMEND or GETCOMMENT, and the seek gesture posts LEFT_GESTURE and
	 * RIGHT_GESTURE.
	 */
	private final static int ERROR = -1;
	private final static int GETVIDEO = 1;
	private final static int HOTRECOMMEND = 2;
	private final static int GETCOMMENT = 3;
	private final static int PROGRESS_CHANGED = 4;
	private final static int HIDE_CONTROLER = 5;
	private final static int LEFT_GESTURE = 6;
	private final static int RIGHT_GESTURE = 7;
	/**
	 * Values held in GESTURE_FLAG rather than message codes; they share numbers with GETVIDEO and
	 * the others, but are only compared against GESTURE_FLAG in onScroll.
	 */
	private final static int GESTURE_MODIFY_PROGRESS = 1;
	private final static int GESTURE_MODIFY_VOLUME = 2;
	private final static int GESTURE_MODIFY_BRIGHT = 3;
	/**
	 * Ids given to controls in init so that the RelativeLayout rules built at runtime (LEFT_OF,
	 * RIGHT_OF) can name them; each must differ from the others in the same layout.
	 */
	private final static int ivPlayID = 8;
	private final static int seekBarID = 9;
	private final static int tvTimeID = 10;
	private final static int ivEnlargeID = 11;
	private final static int ivBackID = 12;
	private final static int rl_function_layID=13;
	private final static int tvVideoNowTimeID=14;
	private final static int tvVideoBatteryID=15;
	private final static int tvVideoTitleID=16;
	private final static int rlTopTitleID=17;
	/**
	 * Milliseconds before the controller and the lock icon hide after the last interaction.
	 */
	private static final int DELAYEDTIME = 3000;
	private static final String TAG = "video_detail";
	private static final float STEP_VOLUME = 2f;// 音量调节幅度
	private static final float STEP_PROGRESS = 2f;// 进度调节幅度
	private final static String isFirstSeeVideo = "isFirstSeeVideo";
	/**
	 * The result_ strings are written by worker threads and parsed on the main thread; time is the
	 * duration text shown after the slash once playback is prepared; getPageIndex is the page
	 * count from the comment reply, parsed in loadMore.
	 */
	private String result_getVideo, time,
			titleurl,result_comment, result_hot, classid, id, title,titlepic,getPageIndex,mp4_url;
	private ImageView ivPlay, ivBack, ivEnlarge;
	private ImageView iv_cache_land, iv_attention_land, iv_share_land,
			iv_video_hint, lock,mOperationBg,ivCacheView,ivCacheViewLand;
	private TextView tvTime,tvCacheView,operationText,tvVideoTitle,tvVideoNowTime,tvVideoBattery;
	/**
	 * play_position is the start offset used by getVideo; oldCurrentPosition remembers the last
	 * seek position to pick the forward or back icon; the land_screen sizes are set only in the
	 * fullscreen branch of onConfigurationChanged and are used by the gesture maths.
	 */
	private int play_position, pageIndex = 1, oldCurrentPosition, land_screenHeight,
			land_screenWidth;
	private SeekBar seekBar;
	private VideoView videoview;
	private MyHandler myhandler;
	/**
	 * isdown and isdownloading mirror the download lists and decide whether a cache tap queues a
	 * download; changeCollect mirrors whether this id is collected; isControllerShow decides what
	 * a single tap does.
	 */
	private boolean isdownloading, isdown, isPlaying = false, isEnlarge, isLock,
			changeCollect,isControllerShow;
	private RelativeLayout rl_function_lay, rl_subjoin_lay,rlVideo,rlTopTitle,mVolumeBrightnessLayout;
	private LinearLayout ll_loading;
	private VideoListMiniAdapter adapter;
	private ArrayList<NewsMain> hot_list;
	private ArrayList<VideoComment> videoComment_list;
	private SwipeBackLayout mSwipeBackLayout;
	/**
	 * Position in ms captured in onPause and restored in onResume; 0 means there is nothing to
	 * restore.
	 */
	private int playedTime=0;
	/**
	 * Intro text built in GETVIDEO and handed to the adapter; it is emptied before a different
	 * film loads so the next intro is not appended to the old one.
	 */
	private StringBuilder sb;
	private AudioManager mAudioManager;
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
	 * Built at the end of getVideo; until then onTouchEvent passes events straight to the
	 * superclass.
	 */
	private GestureDetector mGestureDetector;
	/**
	 * 是否为按下后的第一次滑动
	 */
	private boolean firstScroll = false;
	private int GESTURE_FLAG = 0;// 1,调节进度，2，声音，3.亮度
	/**
	 * True while the current drag is more than 100 px left or right of its start, which lets
	 * further seek steps fire.
	 */
	boolean pastSeekThreshold;
	/**
	 * Raw X of the last seek step in the current drag, or -1 before the first step; onFling resets
	 * it in fullscreen.
	 */
	int x = -1;
	/**
	 * Registered in getVideo and unregistered in onDestroy when it is non-null.
	 */
	BatteryReceiver batteryReceiver; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, since window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_detailmini);
		// init must precede getData: the message chain that getData starts ends in getVideo, which
		// uses the views found in init.
		init();
		getData();
	}

	/**
	 * Looks up the views, replaces the ids of those that runtime layout rules refer to, then
	 * applies the portrait layout. After setId these views can no longer be found by their
	 * resource ids, so later code goes through the fields.
	 */
	private void init() {
		videoview = (VideoView) findViewById(R.id.videoview);
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		rl_function_lay = (RelativeLayout) findViewById(R.id.rl_function_lay);
		rl_subjoin_lay = (RelativeLayout) findViewById(R.id.rl_subjoin_lay);
		rlVideo=(RelativeLayout)findViewById(R.id.rlVideo);
		rlTopTitle=(RelativeLayout)findViewById(R.id.rlTopTitle);
		iv_video_hint = (ImageView) findViewById(R.id.iv_video_hint);
		ivBack = (ImageView) findViewById(R.id.back);
		ivPlay = (ImageView) findViewById(R.id.play);
		ivEnlarge = (ImageView) findViewById(R.id.enlarge);
		iv_attention_land = (ImageView) findViewById(R.id.iv_attention_land);
		iv_share_land = (ImageView) findViewById(R.id.iv_share_land);
		iv_cache_land = (ImageView) findViewById(R.id.iv_cache_land);
		tvTime = (TextView) findViewById(R.id.time);
		tvVideoTitle =(TextView)findViewById(R.id.tvVideoTitle);
		tvVideoNowTime = (TextView)findViewById(R.id.tvVideoNowTime);
		tvVideoBattery=(TextView)findViewById(R.id.tvVideoBattery);
		lock = (ImageView) findViewById(R.id.lock);
		Log.i(TAG, "ivPlay:" + ivPlay);
		ivPlay.setId(ivPlayID);
		seekBar.setId(seekBarID);
		tvTime.setId(tvTimeID);
		ivEnlarge.setId(ivEnlargeID);
		ivBack.setId(ivBackID);
		rl_function_lay.setId(rl_function_layID);
		tvVideoNowTime.setId(tvVideoNowTimeID);
		tvVideoBattery.setId(tvVideoBatteryID);
		tvVideoTitle.setId(tvVideoTitleID);
		rlTopTitle.setId(rlTopTitleID);
		getfuncationLayout();
	}

	/**
	 * Sets the portrait collect and cache buttons from stored state and keeps the cache views for
	 * the comment reload (GETCOMMENT). Status 0 leaves the cache views unchanged.
	 */
	public void initACstate(ImageView ivCollectView, TextView tvCollectView,
			ImageView ivCacheView, TextView tvCacheView) {
		// The state comes from the film_collection preference entry for the current id, so id must
		// be set before this runs.
		if (isCollect("film_collection")) {
			ivCollectView.setImageResource(R.drawable.video_attention_checked);
			tvCollectView.setText("已关注");
			tvCollectView.setTextColor(0xFF1381FC);
			changeCollect = true;
		} else {
			ivCollectView.setImageResource(R.drawable.video_attention);
			tvCollectView.setText("关注");
			tvCollectView.setTextColor(0xFF636363);
			changeCollect = false;
		}
		this.ivCacheView = ivCacheView;
		this.tvCacheView = tvCacheView;
		myhandler = new MyHandler();
		// Registering a fresh handler makes DownloadVideoData report download events here; a type
		// 3 message with a matching film_id later marks the film cached.
		DownloadVideoData.setHandler(myhandler);
		int dl_flag = checkDownLoaded();
		if (dl_flag == 1) {
			ivCacheView.setImageResource(R.drawable.video_cache_select);
			tvCacheView.setText("正在缓存...");
			tvCacheView.setTextColor(0xFF1381FC);
			isdownloading = true;
			isdown = false;
		} else if (dl_flag == 2) {
			ivCacheView.setImageResource(R.drawable.video_cache_checked);
			tvCacheView.setText("已缓存");
			tvCacheView.setTextColor(0xFF1381FC);
			isdownloading = false;
			isdown = true;
		}
	}
	
	/**
	 * Runs the default finish, then replaces the closing transition with a slide to the right.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.base_slide_right_out);
	}

	/**
	 * Landscape counterpart of initACstate: sets the fullscreen collect and cache icons from
	 * stored state and keeps the cache icon for MyHandler. It runs on each orientation switch and
	 * back press so the icons follow the flags. Downloading and downloaded both get the selected
	 * icon; status 0 leaves the icon as it is.
	 */
	public void initLandACstate(ImageView ivCollectViewLand,
			ImageView ivCacheViewLand) {
		if (isCollect("film_collection")) {
			ivCollectViewLand.setImageResource(R.drawable.video_attention_land_select);
			changeCollect = true;
		} else {
			ivCollectViewLand.setImageResource(R.drawable.video_attention_land);
			changeCollect = false;
		}
		this.ivCacheViewLand=ivCacheViewLand;
		// Replaces any handler registered earlier, so only the newest MyHandler instance receives
		// download events.
		myhandler = new MyHandler();
		DownloadVideoData.setHandler(myhandler);
		int dl_flag = checkDownLoaded();
		if (dl_flag == 1) {
			ivCacheViewLand.setImageResource(R.drawable.video_cache_land_select);
			isdownloading = true;
			isdown = false;
		} else if (dl_flag == 2) {
			ivCacheViewLand.setImageResource(R.drawable.video_cache_land_select);
			isdownloading = false;
			isdown = true;
		}
	}

	/**
	 * Takes the film id, class id, title and cover from the launching intent and starts the detail
	 * fetch on a worker thread; the answer arrives as a GETVIDEO or ERROR message.
	 */
	private void getData() {
		id = getIntent().getStringExtra("id");
		classid = getIntent().getStringExtra("classid");
		title = getIntent().getStringExtra("title");
		titlepic = getIntent().getStringExtra("titlepic");
		Log.i(TAG, "classid:" + classid);
		Log.i(TAG, "id:" + id);
		Log.i(TAG, "title:" + title);
		Log.i(TAG, "titlepic:" + titlepic);
		new Thread(getIntroDataRun).start();
	}
	private void getList() {
		SimpleHeader header = new SimpleHeader(this);
		header.setTextColor(0xff0066aa);
		header.setCircleColor(0xff33bbee);
		SimpleFooter footer = new SimpleFooter(this);
		footer.setCircleColor(0xff33bbee);
	}
	/**
	 * Sets up playback and every control once the recommendation reply has arrived: registers the
	 * battery receiver, writes the clock text once, starts the stream, and installs listeners for
	 * prepare, completion, error, seeking, the buttons and touch gestures.
	 */
	@SuppressLint("SimpleDateFormat")
	private void getVideo() {
		getVideoTouch();
		initLandACstate(iv_attention_land, iv_cache_land);
		iv_video_hint.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				iv_video_hint.setVisibility(View.GONE);
			}
		});
		tvVideoTitle.setText(title);
		//电量设置
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		batteryReceiver = new BatteryReceiver();
		registerReceiver(batteryReceiver, intentFilter);
		
	
		//系统时间
		SimpleDateFormat   sDateFormat   =   new   SimpleDateFormat("HH:mm"); 
		String   date   =   sDateFormat.format(new   Date()); 
		// The clock is written only here, in 24-hour form, so it shows the time the player was set
		// up, for example 21:05.
		tvVideoNowTime.setText(" 时间:"+date);
		Log.i("BBQ","url ="+mp4_url);
		if (mp4_url != null&&mp4_url.contains("http://")) {
			videoview.setVideoPath(mp4_url);
			videoview.start();
		}
		if (play_position != 0) {
			videoview.seekTo(play_position);
		} else {
			videoview.seekTo(0);
		}

		// Label before preparation, using whatever getDuration reports at this point; 125000 ms
		// would give 00:00/02:05. onPrepared overwrites it.
		int duration = videoview.getDuration();
		duration = duration / 1000;
		int duration_minute = duration / 60;
		int duration_second = duration % 60;
		tvTime.setText("00:00/"
				+ String.format("%02d", duration_minute) + ":"
				+ String.format("%02d", duration_second));

		// On prepare the seek bar range becomes the duration in ms, so progress, secondary
		// progress and seekTo all use milliseconds. Playback starts, the pause icon shows, the
		// controller is scheduled to hide and the PROGRESS_CHANGED loop begins.
		videoview.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				rl_function_lay.setVisibility(View.VISIBLE);
				int i = videoview.getDuration();
				seekBar.setMax(i);
				i /= 1000;
				int minute = i / 60;
				int second = i % 60;
				// Minutes do not wrap at 60, so 3725 s gives "62:05". The total is the "time"
				// text from the server.
				tvTime.setText(String.format("%02d", minute) + ":"
						+ String.format("%02d", second)
						+ "/"
						+ time);
				videoview.start();
				ivPlay.setImageResource(R.drawable.video_pause_selector);
				Log.i(TAG, "难道走这了不成?--->:" + isPlaying);
				isPlaying = true;
				hideControllerDelay();
				handler.sendEmptyMessage(PROGRESS_CHANGED);
			}
		});
		// Reaching the end stops playback and closes the screen.
		videoview.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				videoview.stopPlayback();
				finish();
			}
		});
		// On a player error playback stops and a dialog that back and outside taps cannot dismiss
		// asks the user to check the network; its button only stops playback again.
		videoview.setOnErrorListener(new OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				videoview.stopPlayback();
				new AlertDialog.Builder(VideoDetailMini.this)
						.setTitle("提示")
						.setMessage("您的网络有问题,请检查网络")
						.setPositiveButton("知道了",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										videoview.stopPlayback();
									}
								}).setCancelable(false).show();
				return false;
			}
		});
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekbar, int progress,
					boolean fromUser) {
				// Only drags by the user seek; the PROGRESS_CHANGED loop also calls setProgress
				// but arrives here with fromUser false, so it does not seek back into itself.
				if (fromUser) {
					videoview.seekTo(progress);
					// The thumb is set from the position the player reports after the seek, not
					// from the dragged value.
					int i = videoview.getCurrentPosition();
					seekbar.setProgress(i);

					int duration = videoview.getDuration();
					seekBar.setMax(duration);
					duration = duration / 1000;
					int duration_minute = duration / 60;
					int duration_second = duration % 60;
					i /= 1000;
					int minute = i / 60;
					int second = i % 60;
					tvTime.setText(String.format("%02d", minute) + ":"
							+ String.format("%02d", second)
							+ "/"
							+ String.format("%02d", duration_minute) + ":"
							+ String.format("%02d", duration_second));

					// In fullscreen the centre overlay repeats the label and shows the forward
					// icon when the new position is past the previous one, the back icon
					// otherwise; 30000 followed by 45000 shows forward.
					if (isEnlarge) {
						mVolumeBrightnessLayout.setVisibility(View.VISIBLE);
						operationText.setText(String.format("%02d", minute) + ":"
								+ String.format("%02d", second)
								+ "/"
								+ String.format("%02d", duration_minute) + ":"
								+ String.format("%02d", duration_second));
						Log.i(TAG, "vv.getCurrentPosition():"+videoview.getCurrentPosition());
						Log.i(TAG, "oldCurrentPosition:"+oldCurrentPosition);
						if (videoview.getCurrentPosition() > oldCurrentPosition) {
							mOperationBg.setImageResource(R.drawable.jin);
						} else {
							mOperationBg.setImageResource(R.drawable.tui);
						}
						oldCurrentPosition = videoview.getCurrentPosition();
						Log.i(TAG, "vv.getCurrentPosition():"+videoview.getCurrentPosition());
					}

					int j = videoview.getBufferPercentage();
					// Buffered share scaled to the bar range: with max 120000 and 25 percent
					// buffered, secondary progress is 30000.
					seekBar.setSecondaryProgress(seekbar.getMax() * j / 100);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekbar) {
				// Touching the thumb cancels the pending hide so the controller stays while
				// dragging; releasing it re-arms the hide for DELAYEDTIME.
				handler.removeMessages(HIDE_CONTROLER);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				handler.sendEmptyMessageDelayed(HIDE_CONTROLER, DELAYEDTIME);
			}
		});
		ivBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// In fullscreen the back icon requests portrait, refreshes the landscape icons and
				// hides the lock and extra row; in portrait it closes the screen.
				if (isEnlarge) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					initLandACstate(iv_attention_land, iv_cache_land);
					lock.setVisibility(View.GONE);
					rl_subjoin_lay.setVisibility(View.GONE);
					// Here it always yields false, since this branch runs only in fullscreen.
					isEnlarge = !isEnlarge;
				} else {
					finish();
				}
			}
		});
		// Fullscreen collect toggle: flips the icon and changeCollect, then persists. Turning it
		// on calls saveInfo, which moves an existing entry for this id to the end; turning it off
		// rewrites the stored array without any entry whose id matches.
		iv_attention_land.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (changeCollect) {
					iv_attention_land
							.setImageResource(R.drawable.video_attention_land);
					changeCollect = false;
				} else {
					iv_attention_land
							.setImageResource(R.drawable.video_attention_land_select);
					changeCollect = true;
				}
				if (changeCollect) {
					Log.i("BBQ", "saveInfo(film_collection)");
					saveInfo("film_collection");
				} else {
					try {
						MyPreferenceUtil myPfutil = new MyPreferenceUtil(
								VideoDetailMini.this);
						String history_str = myPfutil
								.getStringValue("film_collection");
						JSONArray array = null;
						if (history_str != null && !history_str.equals("")) {
							array = new JSONArray(history_str);
							boolean has = false;
							for (int i = 0; i < array.length(); i++) {
								if (array.getJSONObject(i).optString("id")
										.equals(id)) {
									has = true;
									break;
								}
							}
							// The array is rebuilt only when this id occurs in it; otherwise the
							// stored text is written back with the same content.
							if (has) {
								JSONArray tempArray = new JSONArray();
								for (int i = 0; i < array.length(); i++) {
									JSONObject json = array.getJSONObject(i);
									if (!json.optString("id").equals(id)) {
										tempArray.put(json);
									}
								}
								array = tempArray;
							}
							Log.i("BBQ", "array.length:" + array.length());
						}
						myPfutil.saveStringVlue("film_collection",
								array.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		iv_share_land.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showShare();
			}
		});
		iv_cache_land.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing happens without a stream URL. Otherwise a Videos record with this film's
				// id, title, URL and cover goes into DownloadVideoData, and isdownloading is set
				// so a second tap does not queue it again.
				if (mp4_url != null && !mp4_url.equals("")) {
					// A video is queued only when it is neither cached nor already downloading.
					if (!(isdown || isdownloading)) {
						iv_cache_land.setImageResource(R.drawable.video_cache_land_select);
						Toast.makeText(VideoDetailMini.this, "正在缓存...",
								Toast.LENGTH_SHORT).show();
						Videos video = new Videos();
						video.setId(id);
						video.setName(title);
						video.setDownload_url(mp4_url);
						Log.i("download", "Mp4:" + mp4_url);
						Log.i("download", "titlepic:" + titlepic);
						video.setImage_cover(titlepic);
						DownloadVideoData.addVideos(video);
						isdownloading = true;
					} else {
						iv_cache_land.setImageResource(R.drawable.video_cache_land_select);
					}
				}
			}
		});
		ivPlay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Play and pause follow isPlaying rather than asking the player; the pending hide
				// is removed before the controller shows so an older timer cannot cut the new 3 s
				// window short.
				Log.i(TAG, "ivPlay.onClick-isPlaying:" + isPlaying);
				if (!isPlaying) {
					videoview.start();
					ivPlay.setImageResource(R.drawable.video_pause_selector);
				} else {
					videoview.pause();
					ivPlay.setImageResource(R.drawable.video_play_selector);
				}
				handler.removeMessages(HIDE_CONTROLER);
				showController();
				hideControllerDelay();
				isPlaying = !isPlaying;
			}
		});
		ivEnlarge.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Requests the other orientation and flips isEnlarge; onConfigurationChanged,
				// delivered afterwards, reads the new flag to pick the layout. Leaving fullscreen
				// also cancels the lock timer and hides the lock and extra row.
				if (!isEnlarge) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				handler.removeMessages(HIDE_CONTROLER);
				initLandACstate(iv_attention_land, iv_cache_land);
				hideController();
				isEnlarge = !isEnlarge;
				if (!isEnlarge) {
					dismissLockHandler.removeMessages(0);
					lock.setVisibility(View.GONE);
					rl_subjoin_lay.setVisibility(View.GONE);
				}
			}
		});
		// 锁屏功能Lock
		lock.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlocking restores the back icon, ends any gesture overlay and hides the lock
				// icon after DELAYEDTIME; locking hides the back icon and controller. While
				// locked, onTouchEvent swallows touches and onKeyDown swallows back and menu.
				if (isLock) {
					lock.setImageResource(R.drawable.unlock_selector);
					dismissLockHandler.removeMessages(0);
					dismissLockHandler.sendEmptyMessageDelayed(0, DELAYEDTIME);
					ivBack.setVisibility(View.VISIBLE);
					endGesture();
					isLock = false;
				} else {
					lock.setImageResource(R.drawable.lock_selector);
					ivBack.setVisibility(View.GONE);
					hideController();
					dismissLockHandler.removeMessages(0);
					dismissLockHandler.sendEmptyMessageDelayed(0, DELAYEDTIME);
					isLock = true;
				}
			}
		});
		// 屏幕触碰及在线全屏手势
		mGestureDetector = new GestureDetector(
				new SimpleOnGestureListener() {
					// Double tap switches between portrait and fullscreen like the enlarge button;
					// showController followed by hideController leaves the controller hidden with
					// isControllerShow false.
					@Override
					public boolean onDoubleTap(MotionEvent e) {
						Log.i(TAG, "onDoubleTap");

						if (!isEnlarge) {
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						} else {
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						}
						initLandACstate(iv_attention_land, iv_cache_land);

						handler.removeMessages(HIDE_CONTROLER);
						showController();
						hideController();
						isEnlarge = !isEnlarge;
						if (!isEnlarge) {
							dismissLockHandler.removeMessages(0);
							lock.setVisibility(View.GONE);
							rl_subjoin_lay.setVisibility(View.GONE);
						}
						return true;
					}

					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						Log.i(TAG, "onSingleTapConfirmed");
						if (!isControllerShow) {
							handler.removeMessages(HIDE_CONTROLER);
							showController();
							hideControllerDelay();
						} else {
							handler.removeMessages(HIDE_CONTROLER);
							hideController();
							if (isEnlarge && !isLock) {
								lock.setVisibility(View.GONE);
							}
						}
						return true;
					}

					@Override
					public boolean onDown(MotionEvent e) {
						firstScroll = true;
						return false;
					}

					@Override
					public void onLongPress(MotionEvent e) {
						Log.i(TAG, "onLongPress-isPlaying:" + isPlaying);
						if (!isPlaying) {
							videoview.start();
							ivPlay.setImageResource(R.drawable.video_pause_selector);
							handler.removeMessages(HIDE_CONTROLER);
						} else {
							videoview.pause();
							ivPlay.setImageResource(R.drawable.video_play_selector);
							handler.removeMessages(HIDE_CONTROLER);
						}
						isPlaying = !isPlaying;
					}
					// Gestures act only in fullscreen. e1 is the down event of the drag and e2 the
					// current one, so the distances below are measured from the drag start.
					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2,
							float distanceX, float distanceY) {
						Log.i(TAG, "进入onScroll");
						if (isEnlarge) {
							float mOldX = e1.getX();
							float mOldY = e1.getY();
							int y = (int) e2.getRawY();
							// The mode is fixed on the first scroll of a drag: mostly horizontal
							// movement seeks; mostly vertical movement changes volume on the right
							// two fifths and brightness on the left two fifths. With a width of
							// 1280, a start at x 900 is volume and at x 300 brightness; a vertical
							// start between 512 and 768 keeps whatever GESTURE_FLAG already held,
							// 0 before any drag.
							if (firstScroll) {
								if (Math.abs(distanceX) >= Math
										.abs(distanceY)) {
									GESTURE_FLAG = GESTURE_MODIFY_PROGRESS;
								} else {
									if (mOldX > land_screenWidth * 3.0 / 5.0) {
										GESTURE_FLAG = GESTURE_MODIFY_VOLUME;
									} else if (mOldX < land_screenWidth * 2.0 / 5.0) {
										GESTURE_FLAG = GESTURE_MODIFY_BRIGHT;
									}
								}
							}
							switch (GESTURE_FLAG) {
							case GESTURE_MODIFY_PROGRESS:
								
									// Checks whether the finger is more than 100 px left or right
									// of where the drag began.
									if( 
									(e2.getX()-e1.getX()>100)||(e1.getX()-e2.getX()>100)){
										pastSeekThreshold = true;
									}else{
										pastSeekThreshold=false;
									}
								
								
								// The first step fires once the drag passes 100 px and records its
								// X; after that each move further right or left of the recorded X,
								// while still past the threshold, fires another step. Each step
								// seeks 2 s, so a long drag sends many steps.
								if(x==-1){
								if(e2.getRawX()-e1.getRawX()>100){
									x=(int) e2.getRawX();
									handler.sendEmptyMessage(RIGHT_GESTURE);
								}else if(e1.getRawX()-e2.getRawX()>100){
									x=(int) e2.getRawX();
									handler.sendEmptyMessage(LEFT_GESTURE);
								}}else{
								if(pastSeekThreshold&&e2.getRawX()>x){
									Log.i(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
									x=(int) e2.getRawX();
									handler.sendEmptyMessage(RIGHT_GESTURE);
								}else if(pastSeekThreshold&&e2.getRawX()<x){
									Log.i(TAG, "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
									x=(int) e2.getRawX();
									handler.sendEmptyMessage(LEFT_GESTURE);
								}
								}
								break;
							case GESTURE_MODIFY_VOLUME:
								// percent is the upward distance as a share of screen height: with
								// a height of 720, moving up 360 px gives 0.5, and moving down
								// gives a negative value.
								onVolumeSlide((mOldY - y)/ land_screenHeight);
								break;
							case GESTURE_MODIFY_BRIGHT:
								onBrightnessSlide((mOldY - y)
										/ land_screenHeight);
								break;
							}
							// Cleared after the first scroll so later scrolls in the same drag
							// keep the chosen mode.
							firstScroll = false;
							Log.i(TAG, "x:"+x);
							Log.i(TAG, "y:"+y);
							Log.i(TAG, "mOldX:"+mOldX);
							Log.i(TAG, "mOldY:"+mOldY);
						}
						return super.onScroll(e1, e2, distanceX, distanceY);
					}
					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						if(isEnlarge){
							// A fling ends the seek sequence, so the next drag starts again with
							// the 100 px first-step rule.
							x=-1;
						}
						return super.onFling(e1, e2, velocityX, velocityY);
					}
					// Sets the music stream to the volume at gesture start plus percent of the
					// maximum, so the result follows total drag distance instead of adding up per
					// event. With maxVolume 15, start volume 5 and percent 0.5, index is 7 + 5 =
					// 12, shown as 80 %. The start volume is reread, and the overlay shown, only
					// after endGesture sets currentVolume to -1.
					private void onVolumeSlide(float percent) {
						Log.i(TAG, "进入onVolumeSlide");
						if (currentVolume == -1) {
							currentVolume = mAudioManager
									.getStreamVolume(AudioManager.STREAM_MUSIC);
							if (currentVolume < 0) {
								currentVolume = 0;
							}
							// 显示
							mOperationBg.setImageResource(R.drawable.volume);
							mDismissHandler.removeMessages(0);
							mVolumeBrightnessLayout.setVisibility(View.VISIBLE);
						}
						int index = (int) (percent * maxVolume)
								+ currentVolume;
						if (index > maxVolume)
							index = maxVolume;
						else if (index < 0)
							index = 0;
						// 变更声音
						mAudioManager.setStreamVolume(
								AudioManager.STREAM_MUSIC, index, 0);
						// 显示音量百分比
						operationText.setText(index * 100 / maxVolume
								+ " %");
					}
					// Brightness is the window value at gesture start plus percent, clamped to
					// 0.01..1. A start value of zero or below, which includes the default of
					// following the system setting, is read as 0.5, so dragging up half the screen
					// from there gives 1.0.
					private void onBrightnessSlide(float percent) {
						Log.i(TAG, "进入onBrightnessSlide");
						if (mBrightness < 0) {
							mBrightness = getWindow().getAttributes().screenBrightness;
							if (mBrightness <= 0.00f)
								mBrightness = 0.50f;
							if (mBrightness < 0.01f)
								mBrightness = 0.01f;
							// 显示
							mOperationBg.setImageResource(R.drawable.light);
							mVolumeBrightnessLayout.setVisibility(View.VISIBLE);
						}
						WindowManager.LayoutParams lp = getWindow()
								.getAttributes();
						lp.screenBrightness = mBrightness + percent;
						if (lp.screenBrightness > 1.0f)
							lp.screenBrightness = 1.0f;
						else if (lp.screenBrightness < 0.01f)
							lp.screenBrightness = 0.01f;
						getWindow().setAttributes(lp);
						Log.i(TAG, "lpa.screenBrightness:"
								+ lp.screenBrightness);
						// Turns the level into whole percent text: 0.37 rounds to 37.0, whose
						// string 37.0 loses its last two characters to give 37, then the percent
						// sign is added.
						float f = lp.screenBrightness;
						f=Math.round(f*100);
						Log.i(TAG, "f:"+f);
						String str = String.valueOf(f);
						str = str.substring(0, str.length() - 2);
						str = str+"%";
						operationText.setText(str);
					}
				});

	}

	// 获取系统媒体音量具体参数
	private void getVideoTouch() {
		// Stores the audio manager and the music stream's maximum and current volume, and finds
		// the centre overlay used by the gesture and seek feedback.
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		maxVolume = mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		currentVolume = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		mVolumeBrightnessLayout = (RelativeLayout) findViewById(R.id.operation_volume_brightness);
		mOperationBg = (ImageView) findViewById(R.id.operation_bg);
		operationText = (TextView) findViewById(R.id.operationText);
	}
	/**
	 * While locked every touch only reveals the lock icon and is consumed. Otherwise the gesture
	 * detector sees the event first; events it leaves unconsumed cancel the hide timers on down
	 * and move, and on up restart the controller hide timer and end the gesture.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;
		if (mGestureDetector != null) {
			if (isLock) {
				lock.setVisibility(View.VISIBLE);
				result = true;
			} else {
				result = mGestureDetector.onTouchEvent(event);
				if (!result) {
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_MOVE:
						mDismissHandler.removeMessages(0);
						handler.removeMessages(HIDE_CONTROLER);
						dismissLockHandler.removeMessages(0);
						break;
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
					}
					result = super.onTouchEvent(event);
				}
			}
		} else {
			result = super.onTouchEvent(event);
		}
		return result;
	}

	/**
	 * Sets the gesture start values to -1 so the next volume or brightness slide rereads them,
	 * hides the centre overlay at once, and when unlocked schedules the lock icon to hide after
	 * DELAYEDTIME.
	 */
	private void endGesture() {
		currentVolume = -1;
		mBrightness = -1f;
		mDismissHandler.removeMessages(0);
		mDismissHandler.sendEmptyMessage(0);
		if (!isLock) {
			dismissLockHandler.sendEmptyMessageDelayed(0, DELAYEDTIME);
		}
	}

	/**
	 * Posts HIDE_CONTROLER after DELAYEDTIME; callers remove any pending one first where an
	 * earlier timer must not fire.
	 */
	private void hideControllerDelay() {
		Log.i("BBQ", "不走这?hideControllerDelay");
		handler.sendEmptyMessageDelayed(HIDE_CONTROLER, DELAYEDTIME);
	}

	/**
	 * Hides the bottom bar, extra row, top title and centre overlay, and records that the
	 * controller is hidden.
	 */
	private void hideController() {
		Log.i("BBQ", "不走这?hideController");
		rl_function_lay.setVisibility(View.GONE);
		rl_subjoin_lay.setVisibility(View.GONE);
		rlTopTitle.setVisibility(View.GONE);
		mVolumeBrightnessLayout.setVisibility(View.GONE);
		isControllerShow =false;
	}

	/**
	 * The bottom bar shows in both modes; the extra row, top title and lock icon only in
	 * fullscreen.
	 */
	private void showController() {
		rl_function_lay.setVisibility(View.VISIBLE);
		if (isEnlarge) {
			rl_subjoin_lay.setVisibility(View.VISIBLE);
			rlTopTitle.setVisibility(View.VISIBLE);
			lock.setVisibility(View.VISIBLE);
		}
		isControllerShow =true;
	}
	/**
	 * Applies the layout for the mode in isEnlarge, which the orientation requests flip before
	 * this runs. Portrait restores the 200 dp player through getfuncationLayout. Fullscreen hides
	 * the hint, goes full screen, records the display size for the gesture maths and rebuilds the
	 * bar, buttons, seek bar and title row at larger sizes, placed relative to the ids given in
	 * init.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(!isEnlarge){
			getfuncationLayout();
			initLandACstate(iv_attention_land, iv_cache_land);
		 }else{
			 initLandACstate(iv_attention_land, iv_cache_land);
			 iv_video_hint.setVisibility(View.GONE);
			 full(true);
			 lock.setVisibility(View.GONE);
			 WindowManager windowManager = getWindowManager(); 
		     Display display = windowManager.getDefaultDisplay(); 
		     // onScroll compares against this width and divides by this height; both are only set
		     // here, in fullscreen.
		     land_screenWidth = display.getWidth();
		     land_screenHeight = display.getHeight();
		     RelativeLayout.LayoutParams rlVideo_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		     rlVideo_params.addRule(RelativeLayout.CENTER_VERTICAL);
		     rlVideo.setLayoutParams(rlVideo_params);
		     videoview.setVideoScale(-1, -1);
		     videoview.getHolder().setFixedSize(-1, -1);
			 RelativeLayout.LayoutParams rl_function_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,DensityUtil.dip2px(VideoDetailMini.this, 60));
			 rl_function_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			 rl_function_lay.setBackgroundColor(Color.parseColor("#402e2f31"));
			 rl_function_lay.setLayoutParams(rl_function_params);
				// 播放暂停
			 RelativeLayout.LayoutParams ivPlay_params = new RelativeLayout.LayoutParams(DensityUtil.dip2px(VideoDetailMini.this, 60),DensityUtil.dip2px(VideoDetailMini.this, 60));
			 ivPlay_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			 ivPlay_params.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
			 ivPlay.setPadding(DensityUtil.dip2px(VideoDetailMini.this, 17), DensityUtil.dip2px(VideoDetailMini.this, 17), DensityUtil.dip2px(VideoDetailMini.this, 17), DensityUtil.dip2px(VideoDetailMini.this, 17));
			 ivPlay.setLayoutParams(ivPlay_params);
				// 全屏按钮;
			 RelativeLayout.LayoutParams ivEnlarge_params = new RelativeLayout.LayoutParams(DensityUtil.dip2px(VideoDetailMini.this, 60),DensityUtil.dip2px(VideoDetailMini.this, 60));
			 ivEnlarge_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			 ivEnlarge_params.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
			 ivEnlarge.setPadding(DensityUtil.dip2px(VideoDetailMini.this, 15), DensityUtil.dip2px(VideoDetailMini.this, 15), DensityUtil.dip2px(VideoDetailMini.this, 15), DensityUtil.dip2px(VideoDetailMini.this, 15));
			 ivEnlarge.setImageResource(R.drawable.video_enlarge_land_selector);
			 ivEnlarge.setLayoutParams(ivEnlarge_params);
				// 时间
			 RelativeLayout.LayoutParams tvTime_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The time label sits left of the enlarge button and the seek bar spans from the play
			// button to the time label, so these rules depend on the ids set in init.
			tvTime_params.addRule(RelativeLayout.LEFT_OF, ivEnlargeID);
			tvTime_params.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
			tvTime_params.setMargins(0, 0, DensityUtil.dip2px(VideoDetailMini.this, 5), 0);
			tvTime.setTextSize(17);
			tvTime.setLayoutParams(tvTime_params);
			 RelativeLayout.LayoutParams seekbar_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			 seekbar_params.addRule(RelativeLayout.LEFT_OF,tvTimeID);
			 seekbar_params.addRule(RelativeLayout.RIGHT_OF,ivPlayID);
			 seekbar_params.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
			 seekbar_params.setMargins(0, 0, DensityUtil.dip2px(VideoDetailMini.this, 5), 0);
			 seekBar.setPadding(DensityUtil.dip2px(VideoDetailMini.this, 5), 0, DensityUtil.dip2px(VideoDetailMini.this, 5), 0);
			 seekBar.setLayoutParams(seekbar_params); 
			 
			 
			RelativeLayout.LayoutParams ivBack_params = new RelativeLayout.LayoutParams(DensityUtil.dip2px(VideoDetailMini.this, 50),
					DensityUtil.dip2px(VideoDetailMini.this, 50));
			ivBack.setPadding(DensityUtil.dip2px(VideoDetailMini.this, 15), DensityUtil.dip2px(VideoDetailMini.this, 15), DensityUtil.dip2px(VideoDetailMini.this, 15), DensityUtil.dip2px(VideoDetailMini.this, 15));
			ivBack.setLayoutParams(ivBack_params);
			
			RelativeLayout.LayoutParams rlTopTitle_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,DensityUtil.dip2px(VideoDetailMini.this, 50));
			rlTopTitle_params.addRule(RelativeLayout.RIGHT_OF,ivBackID);
				rlTopTitle.setLayoutParams(rlTopTitle_params);
				
		   // Top row from the right: clock, battery to its left, then the title filling the rest
		   // on one line and cut with an ellipsis.
		   RelativeLayout.LayoutParams tvVideoNowTime_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
				tvVideoNowTime_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				tvVideoNowTime_params.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
				tvVideoNowTime_params.setMargins(DensityUtil.dip2px(VideoDetailMini.this, 10), 0, DensityUtil.dip2px(VideoDetailMini.this, 10), 0);
				tvVideoNowTime.setLayoutParams(tvVideoNowTime_params);
				RelativeLayout.LayoutParams tvVideoBattery_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
				tvVideoBattery_params.addRule(RelativeLayout.LEFT_OF,tvVideoNowTimeID);
				tvVideoBattery_params.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
				tvVideoBattery.setLayoutParams(tvVideoBattery_params);
			RelativeLayout.LayoutParams tvVideoTitle_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			tvVideoTitle_params.addRule(RelativeLayout.LEFT_OF,tvVideoBatteryID);
			tvVideoTitle_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			tvVideoTitle_params.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
			tvVideoTitle_params.setMargins(DensityUtil.dip2px(VideoDetailMini.this, 5), 0, DensityUtil.dip2px(VideoDetailMini.this, 5), 0);
			tvVideoTitle.setLayoutParams(tvVideoTitle_params);
			tvVideoTitle.setLines(1);
			tvVideoTitle.setEllipsize(TextUtils.TruncateAt.END);
		 }
		}
	/**
	 * Portrait layout: leaves full screen, hides the top title, fixes the video area at 200 dp and
	 * the bottom bar at 40 dp. Here the seek bar runs from the play button to the enlarge button,
	 * and the smaller time label is bottom-aligned beside the enlarge button.
	 */
	private void getfuncationLayout() {
		full(false);
		rlTopTitle.setVisibility(View.GONE);
		RelativeLayout.LayoutParams rlVideo_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,DensityUtil.dip2px(VideoDetailMini.this, 200));
		rlVideo_params.addRule(RelativeLayout.CENTER_VERTICAL);
		rlVideo.setLayoutParams(rlVideo_params);
		videoview.setVideoScale(-1, DensityUtil.dip2px(VideoDetailMini.this, 200));
		videoview.getHolder().setFixedSize(-1, DensityUtil.dip2px(VideoDetailMini.this, 200));
		RelativeLayout.LayoutParams rl_function_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,DensityUtil.dip2px(VideoDetailMini.this, 40));
		rl_function_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rl_function_lay.setBackgroundColor(Color.parseColor("#402e2f31"));
		rl_function_lay.setLayoutParams(rl_function_params);
		// 播放暂停
		RelativeLayout.LayoutParams ivPlay_params = new RelativeLayout.LayoutParams(DensityUtil.dip2px(VideoDetailMini.this, 40),DensityUtil.dip2px(VideoDetailMini.this, 40));
		ivPlay_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		ivPlay_params.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
		ivPlay.setPadding(DensityUtil.dip2px(VideoDetailMini.this, 10), DensityUtil.dip2px(VideoDetailMini.this, 10), DensityUtil.dip2px(VideoDetailMini.this, 10), DensityUtil.dip2px(VideoDetailMini.this, 10));
		ivPlay.setLayoutParams(ivPlay_params);
		// 全屏按钮;
		 RelativeLayout.LayoutParams ivEnlarge_params = new RelativeLayout.LayoutParams(DensityUtil.dip2px(VideoDetailMini.this, 40),DensityUtil.dip2px(VideoDetailMini.this, 40));
		 ivEnlarge_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		 ivEnlarge_params.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
		 ivEnlarge.setPadding(DensityUtil.dip2px(VideoDetailMini.this, 8), DensityUtil.dip2px(VideoDetailMini.this, 8), DensityUtil.dip2px(VideoDetailMini.this, 8), DensityUtil.dip2px(VideoDetailMini.this, 8));
		 ivEnlarge.setLayoutParams(ivEnlarge_params);
		 ivEnlarge.setImageResource(R.drawable.video_enlarge_selector);
		// 时间
		RelativeLayout.LayoutParams tvTime_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		tvTime_params.addRule(RelativeLayout.LEFT_OF, ivEnlargeID);
		 tvTime_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		tvTime_params.setMargins(0, 0, DensityUtil.dip2px(VideoDetailMini.this, 15), 0);
		tvTime.setTextSize(12);
		tvTime.setLayoutParams(tvTime_params);
		 RelativeLayout.LayoutParams seekbar_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		 seekbar_params.addRule(RelativeLayout.LEFT_OF,ivEnlargeID);
		 seekbar_params.addRule(RelativeLayout.RIGHT_OF,ivPlayID);
		 seekbar_params.setMargins(0, 0, DensityUtil.dip2px(VideoDetailMini.this, 5), 0);
		 seekBar.setPadding(DensityUtil.dip2px(VideoDetailMini.this, 5), 0, DensityUtil.dip2px(VideoDetailMini.this, 5), 0);
		 seekBar.setLayoutParams(seekbar_params); 
	}

	/**
	 * Sets or clears the fullscreen flag and the no-limits layout flag together, so portrait keeps
	 * neither.
	 */
	private void full(boolean enable) {
		if (enable) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(lp);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else {
			WindowManager.LayoutParams attr = getWindow().getAttributes();
			attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(attr);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}
	/**
	 * After 100 ms on the main thread, returns paging to page 1, drops the comment list so
	 * GETCOMMENT rebuilds it with its leading placeholders, and refetches on a worker thread.
	 */
	private void refresh(){
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				pageIndex = 1;
				if(videoComment_list!=null){
					videoComment_list.clear();
					videoComment_list=null;
				}
				new Thread(getCommentDataRun).start();
			}
		}, 100);
	}
	/**
	 * After 1 s, advances the page and fetches only while it stays below the page count from the
	 * last reply; with getPageIndex 3, page 2 is fetched and page 3 is not. A GETCOMMENT reply
	 * must have set getPageIndex before this runs, since it is parsed as an int.
	 */
	private void loadMore(){
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				pageIndex++;
					if(pageIndex<Integer.parseInt(getPageIndex)){
					new Thread(getCommentDataRun).start();
					}
			}
		}, 1000);
	}
	/**
	 * One listener for the portrait action rows, dispatching on the clicked view's resource id; iv
	 * and tv are that row's icon and label and are updated to the new state.
	 */
	public void setItem1Onclick(View v, final ImageView iv, final TextView tv) {
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.rl_cache:
					// Same rules as the fullscreen cache button; when a download is already
					// running or done, a tap only shows the cached state on the row.
					if (mp4_url != null && !mp4_url.equals("")) {
						if (!(isdown || isdownloading)) {
							iv.setImageResource(R.drawable.video_cache_select);
							tv.setText("正在缓存...");
							tv.setTextColor(0xFF1381FC);
							Toast.makeText(VideoDetailMini.this, "正在缓存...",
									Toast.LENGTH_SHORT).show();
							Videos video = new Videos();
							video.setId(id);
							video.setName(title);
							video.setDownload_url(mp4_url);
							Log.i("download", "Mp4:" + mp4_url);
							Log.i("download", "titlepic:" + titlepic);
							video.setImage_cover(titlepic);
							DownloadVideoData.addVideos(video);
							isdownloading = true;
						} else {
							iv.setImageResource(R.drawable.video_cache_checked);
							tv.setText("已缓存");
						}
					}
					break;
				case R.id.rl_share:
					showShare();
					break;
				// Collect toggle with the same preference updates as the fullscreen collect icon.
				case R.id.rl_attention:
					if (changeCollect) {
						iv.setImageResource(R.drawable.video_attention);
						tv.setText("关注");
						tv.setTextColor(0xFF636363);
						changeCollect = false;
					} else {
						iv.setImageResource(R.drawable.video_attention_checked);
						tv.setText("已关注");
						tv.setTextColor(0xFF1381FC);
						changeCollect = true;
					}
					if (changeCollect) {
						Log.i("BBQ", "saveInfo(film_collection)");
						saveInfo("film_collection");
					} else {
						try {
							MyPreferenceUtil myPfutil = new MyPreferenceUtil(
									VideoDetailMini.this);
							String history_str = myPfutil
									.getStringValue("film_collection");
							JSONArray array = null;
							if (history_str != null
									&& !history_str.equals("")) {
								array = new JSONArray(history_str);
								boolean has = false;
								for (int i = 0; i < array.length(); i++) {
									if (array.getJSONObject(i).optString("id")
											.equals(id)) {
										has = true;
										break;
									}
								}
								if (has) {
									JSONArray tempArray = new JSONArray();
									for (int i = 0; i < array.length(); i++) {
										JSONObject json = array
												.getJSONObject(i);
										if (!json.optString("id").equals(id)) {
											tempArray.put(json);
										}
									}
									array = tempArray;
								}
								Log.i("BBQ", "array.length:" + array.length());
							}
							myPfutil.saveStringVlue("film_collection",
									array.toString());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				// Opens the comment form for the current id and class id.
				case R.id.rlComment:
					Intent intent=new Intent(VideoDetailMini.this, VideoCommentSubmit.class);
					intent.putExtra("id", id);
					intent.putExtra("classid", classid);
					VideoDetailMini.this.startActivity(intent);
					break;
				}
			}
		});
	}


	/**
	 * Switches this screen to the recommended film at position: copies its title, id and class id,
	 * drops the recommendations, comments and intro text, and restarts the detail fetch, which
	 * rebuilds all three through the message chain. The fields are read before hot_list is
	 * cleared, which they depend on.
	 */
	public void setItem3Onclick(View view, final int position) {
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(VideoDetailMini.this, "这是一个友好提示", Toast.LENGTH_SHORT)
						.show();
				if (hot_list != null) {
					title = hot_list.get(position).getTitle();
					id = hot_list.get(position).getId();
					classid = hot_list.get(position).getClassid();
					Log.i(TAG, "推荐电影名称:" + title);
					Log.i(TAG, "推荐电影id:" + id);
					Log.i(TAG, "推荐电影classid:" + classid);
				}
				if (hot_list != null) {
					hot_list.clear();
					hot_list = null;
				}
				if (videoComment_list != null) {
					videoComment_list.clear();
					videoComment_list = null;
				}
				if (sb != null) {
					for (int i = 0; i < sb.length(); i++) {
						sb.delete(0, sb.length());
					}
				}
				new Thread(getIntroDataRun).start();
			}
		});
	}
	/**
	 * Opens the comment form for the current id and class id when the row with id rlComment is
	 * tapped.
	 */
	public void setItem4Onclick(View v, View view) {
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.rlComment:
					Intent intent=new Intent(VideoDetailMini.this, VideoCommentSubmit.class);
					intent.putExtra("id", id);
					intent.putExtra("classid", classid);
					VideoDetailMini.this.startActivity(intent);
					break;
				}
			}
		});
	}

	/**
	 * Scans the JSON array stored under savename for an object whose id equals the current id.
	 * Missing or empty storage gives false, and a parse failure is printed and also gives false.
	 */
	private boolean isCollect(String savename) {
		boolean has = false;
		try {
			MyPreferenceUtil myPfutil = new MyPreferenceUtil(this);
			String collection_str = myPfutil.getStringValue(savename);
			if (collection_str != null && !collection_str.equals("")) {
				JSONArray array = new JSONArray(collection_str);
				for (int i = 0; i < array.length(); i++) {
					if (array.getJSONObject(i).optString("id").equals(id)) {
						has = true;
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return has;
	}

	/**
	 * Looks in the dlinfo preference, a JSON object whose dled_array lists finished downloads by
	 * film_id, for the current id. A missing key, empty storage or bad JSON all give false.
	 */
	private  boolean isCache(){
		boolean has = false;
		try {
			String save_str = new MyPreferenceUtil(this).getStringValue("dlinfo");
			Log.i("BBQ", "DownloadVideoData anasaveInfo save_str  = "+save_str);
			if(save_str != null&&!save_str.equals("")){
				JSONObject save_json = new JSONObject(save_str);
				if(save_json.has("dled_array")){
					JSONArray dled_array = save_json.getJSONArray("dled_array");
					for(int i = 0;i<dled_array.length();i++){
						if(dled_array.getJSONObject(i).optString("film_id").equals(id)){
							has=true;
							break;
						}
					}
				}
			}
		} catch (Exception e) {
		   e.printStackTrace();
		}
		return has;
	}
	/**
	 * Writes the current film as the last entry of the JSON array under savename. Existing entries
	 * with the same id are removed first, so saving an id again moves it to the end instead of
	 * duplicating it. The entry holds title, stream URL, cover, id and class id as they are at
	 * call time.
	 */
	private void saveInfo(String savename) {
		try {
			MyPreferenceUtil myPfutil = new MyPreferenceUtil(this);
			String history_str = myPfutil.getStringValue(savename);
			JSONArray array;
			if (history_str != null && !history_str.equals("")) {
				array = new JSONArray(history_str);
				boolean has = false;
				for (int i = 0; i < array.length(); i++) {
					if (array.getJSONObject(i).optString("id").equals(id)) {
						has = true;
						break;
					}
				}
				if (has) {
					JSONArray tempArray = new JSONArray();
					for (int i = 0; i < array.length(); i++) {
						JSONObject json = array.getJSONObject(i);
						if (!json.optString("id").equals(id)) {
							tempArray.put(json);
						}
					}
					array = tempArray;
				}
			} else {
				array = new JSONArray();
			}
			JSONObject json = new JSONObject();
			json.put("title", title);
			json.put("film_url", mp4_url);
			json.put("titlepic", titlepic);
			json.put("id", id);
			json.put("classid", classid);
			array.put(json);
			myPfutil.saveStringVlue(savename, array.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns 0 when the id is in neither download list, 1 when it is in the downloading list, 2
	 * when it is in the downloaded list; the second loop runs last, so 2 wins when both contain
	 * it. id must be non-null.
	 */
	private int checkDownLoaded() {
		int flag = 0;
		for (int i = 0; i < DownloadVideoData.dling_videolist.size(); i++) {
			Videos video = DownloadVideoData.dling_videolist.get(i);
			if (id.equals(video.getId())) {
				flag = 1;
				break;
			}
		}
		for (int i = 0; i < DownloadVideoData.dled_videolist.size(); i++) {
			Videos video = DownloadVideoData.dled_videolist.get(i);
			if (id.equals(video.getId())) {
				flag = 2;
				break;
			}
		}
		return flag;
	}
	/**
	 * Opens the one-key share dialog with the title, the page link as title link, URL and site
	 * link, title plus link as text, and the local cover path from returnBitMap as the image.
	 */
	private void showShare() {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize();
		Log.i("share", "title:" + title);
		Log.i("share", "titleurl:" + titleurl);
		Log.i("share", "titlepic:" + titlepic);
		oks.setTitle(title);
		oks.setTitleUrl(titleurl);
		oks.setText(title + titleurl);
		oks.setImagePath(returnBitMap(titlepic));
		oks.setUrl(titleurl);
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl(titleurl);
		//启动分享GUI
		oks.show(this);
	}
	public String returnBitMap(String imgname){
		IoFileTools ioFileTools = new IoFileTools();
		if(imgname!=null&&imgname.contains("http://")){
			imgname = imgname.replace("http://", "/");
			Log.i(TAG, "news.getTitlepic()replace:"+imgname);
		}
		imgname = imgname.replace(".jpg", ".xml");
		String filepath = ioFileTools.GetSDCard() + "vfilm/Img/" + imgname;
		Log.i(TAG, "filepath : " + filepath);
		if (ioFileTools.IsFileExists("vfilm/Img/" + imgname)) {
		        BitmapFactory.Options opts = new BitmapFactory.Options();
		        opts.inJustDecodeBounds = true;

		        BitmapFactory.decodeFile(filepath, opts);
		        int width = opts.outWidth;
		        int height = opts.outHeight;
		        // Sample size is the larger of width/128 and height/128: a 640 by 480 image gives
		        // 5 and 3, so 5.
		        int xScale = width / 128;
		        int yScale = height / 128;
		        
		        xScale = xScale <= yScale ? yScale: xScale;
		        opts.inSampleSize = xScale;
		        opts.inJustDecodeBounds = false;
		        BitmapFactory.decodeFile(filepath, opts);
		  }
		return filepath;
	}
	
	/**
	 * Hides the centre overlay; endGesture posts its message, and down and move events remove a
	 * pending one.
	 */
	private Handler mDismissHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mVolumeBrightnessLayout.setVisibility(View.GONE);
		}
	};
	
	/**
	 * Hides the lock icon; the lock button and endGesture post it with DELAYEDTIME, and down, move
	 * and leaving fullscreen cancel it.
	 */
	private Handler dismissLockHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			lock.setVisibility(View.GONE);
		}
	};
	/**
	 * Back in fullscreen returns to portrait and hides the lock and controller instead of leaving;
	 * in portrait it closes the screen. While locked, back and menu are both consumed. Keys not
	 * consumed here go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode){
		case KeyEvent.KEYCODE_BACK:
			if(!isLock){
				if(isEnlarge){
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					initLandACstate(iv_attention_land, iv_cache_land);
					lock.setVisibility(View.GONE);
					hideController();
					isEnlarge = !isEnlarge;
					result = true;
				}else{
					finish();
				}
			}else{
				result = true;
			}
			break;
		case KeyEvent.KEYCODE_MENU:
			if(isLock){   
				result = true;
			}
			break;
		default:
			break;
		}
		if(!result){
			result =super.onKeyDown(keyCode, event);
		}
		return result;
	}
	/**
	 * Restores the position saved in onPause and restarts playback when it is nonzero; a fresh
	 * start has playedTime 0 and waits for onPrepared. If the player then reports playing, the
	 * pause icon and the controller show briefly.
	 */
	@Override
	protected void onResume() {
		StatService.onResume(this);
		if (videoview != null) {
			if (playedTime != 0) {
				videoview.seekTo(playedTime);
				videoview.start();
				isPlaying = true;
			}
			if (videoview.isPlaying()) {
				ivPlay.setImageResource(R.drawable.video_pause_selector);
				showController();
				hideControllerDelay();
			}
		}
		super.onResume();
	}

	/**
	 * Saves the position in ms, pauses and shows the play icon so onResume can continue from
	 * there.
	 */
	@Override
	protected void onPause() {
		StatService.onPause(this);
		if (videoview != null) {
			playedTime = videoview.getCurrentPosition();
			videoview.pause();
			ivPlay.setImageResource(R.drawable.video_play_selector);
			isPlaying = false;
		}
		super.onPause();
	}

	/**
	 * Stops the self-reposting progress loop and any pending hide before the views go away,
	 * unregisters the battery receiver and stops playback if it is still running.
	 */
	@Override
	protected void onDestroy() {
		handler.removeMessages(PROGRESS_CHANGED);
		handler.removeMessages(HIDE_CONTROLER);
		if(batteryReceiver!=null){
			unregisterReceiver(batteryReceiver);
		}
		if (videoview != null && videoview.isPlaying()) {
			videoview.stopPlayback();
		}
		super.onDestroy();
	}

	/**
	 * Receives download events from DownloadVideoData, which marks each with an int type in the
	 * message bundle; only type 3, carrying film_id, changes any state.
	 */
	@SuppressLint("HandlerLeak")
	class MyHandler extends Handler {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			switch (bundle.getInt("type")) {
			case 1:
				break;
			case 2:
				break;
			case 3:
				String film_id = bundle.getString("film_id");
				Log.i("BBQ", "MyHandler film_id:" + film_id);
				Log.i("BBQ", "MyHandler id:" + id);
				// A finished download of this id marks it cached; any other id leaves the cache
				// button as it is. This screen has only the landscape one, set by initLandACstate.
				if (film_id.equals(id)) {
					ivCacheViewLand.setImageResource(R.drawable.video_cache_land_select);
					isdownloading = false;
					isdown = true;
				}
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Main-thread handler for the load chain, the progress loop, controller hiding and seek steps.
	 * Worker threads store a reply in a field before posting, so each case reads the field filled
	 * for its own request.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			JSONObject obj;
			switch (msg.what) {
			// 网络异常
			case ERROR: {
				Toast.makeText(VideoDetailMini.this, "网络异常,请检查网络", Toast.LENGTH_SHORT)
						.show();
			}
				break;
			// 获取视频播放地址
			case GETVIDEO:
				// Parses the detail reply. A code other than success, or any missing field, ends
				// the chain here without a further message, so no player is set up.
				try {
					if (sb == null) {
						sb = new StringBuilder();
					}
					obj = new JSONObject(result_getVideo);
					String getCode = obj.getString("code");
					Log.i(TAG, "GETVIDEO-result:" + result_getVideo);
					if (getCode.equals("success")) {
						JSONObject getResult = obj.getJSONObject("result");
						JSONObject getContent = getResult
								.getJSONObject("content");
						titleurl = getContent.getString("titleurl");
						title=getContent.getString("title");
						titlepic=getContent.getString("titlepic");
						String moviesay = getContent.getString("moviesay");
						time = getContent.getString("time");
						String daoyan = getContent.getString("daoyan");
						String zhuyan = getContent.getString("zhuyan");
						String diqu = getContent.getString("diqu");
						String shijian = getContent.getString("shijian");

						JSONArray onlinepath = getContent
								.getJSONArray("onlinepath");
						// The stream path is the second element of onlinepath. A relative path
						// becomes server + path + /mp4/1_1.mp4; an absolute one is used only when
						// it contains the substring checked below, otherwise mp4_url keeps its
						// earlier value.
						String mp4_data = onlinepath.get(1).toString();
						Log.e("mp4_data", mp4_data);
						if (!mp4_data.contains("http://")) {
							mp4_url = ServiceInterface.getServer()
									+ mp4_data + "/mp4/1_1.mp4";
 						} else if (mp4_data.contains("miaopai")) {
							mp4_url = mp4_data;
						}
						Log.i(TAG, "GETVIDEO-getMp4:" + mp4_url);
						// History is saved before the empty-field replacements below, with the
						// title, cover and URL just parsed.
						saveInfo("film_history");	
						if (daoyan.equals("")) {
							daoyan = "未知";
						}
						if (time.equals("")) {
							time = "未知";
						}
						if (moviesay.equals("")) {
							moviesay = "未知";
						}
						if (zhuyan.equals("")) {
							zhuyan = "未知";
						}
						if (diqu.equals("")) {
							diqu = "未知";
						}
						if (shijian.equals("")) {
							shijian = "未知";
						}
						// Six labelled lines built from time, daoyan, zhuyan, diqu, shijian and
						// moviesay, each replaced by the same placeholder text when empty.
						sb.append("时长：" + time + "\n")
						.append("导演：" + daoyan + "\n")
						.append("主演：" + zhuyan + "\n")
						.append("地区：" + diqu + "\n")
						.append("时间：" + shijian + "\n")
						.append("剧情：" + moviesay);
						Log.i(TAG, "GETVIDEO-intro:" + sb);
						// Recommendations are fetched only after the detail succeeds, and their
						// reply is what sets up the player.
						new Thread(getHotRecommendDataRun).start();
					}
				} catch (JSONException e2) {
					e2.printStackTrace();
				}
				break;
			// Appends each result item to hot_list as a NewsMain, storing an empty cover URL as
			// the text null. After the whole array is read getVideo sets up playback; a
			// non-success code posts ERROR instead.
			case HOTRECOMMEND:
				try {
					if (hot_list == null) {
						hot_list = new ArrayList<NewsMain>();
					}
					obj = new JSONObject(result_hot);
					String getCode = obj.getString("code");
					Log.i("video_detail","MRRB-obj:" + obj);
					if (getCode.equals("success")) {
						JSONArray array = obj.getJSONArray("result");
						for (int i = 0; i < array.length(); i++) {
							JSONObject temp = (JSONObject) array.get(i);
							Log.i("video_detail","MRRB-temp:" + temp);
							// These locals shadow the fields of the same names, so the current
							// film's id, title and cover stay as they are.
							String id = temp.getString("id");
							String classid = temp.getString("classid");
							String title = temp.getString("title");
							String moviesay = temp.getString("moviesay");
							String titlepic = temp.getString("titlepicurl");
							String time = temp.getString("time");
							NewsMain news = new NewsMain();
							news.setId(id);
							news.setClassid(classid);
							news.setTitle(title);
							news.setMoviesay(moviesay);
							news.setTime(time);
							if (titlepic.equals("")) {
								titlepic = "null";
								news.setTitlepic(titlepic);
							} else {
								news.setTitlepic(titlepic);
							}
							hot_list.add(news);
						}
						getList();
						getVideo();
					} else {
						handler.sendEmptyMessage(ERROR);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				break;
			// Builds or extends the comment list and pushes the data to the adapter.
			case GETCOMMENT:
				try {
					// A new list starts with four null entries, so comments begin at index 4 and
					// later pages append after those already there.
					if (videoComment_list == null) {
						videoComment_list = new ArrayList<VideoComment>();
						videoComment_list.add(null);
						videoComment_list.add(null);
						videoComment_list.add(null);
						videoComment_list.add(null);
					}
					obj = new JSONObject(result_comment);
					String getCode = obj.getString("code");
					// The page count is stored before the code is checked, for loadMore.
					getPageIndex=obj.getString("pageIndex");
					if (getCode.equals("success")) {
						JSONArray getResult = obj.optJSONArray("result");
						if(getResult!=null&&!getResult.equals("")){
							for (int i = 0; i < getResult.length(); i++) {
								JSONObject temp = (JSONObject) getResult.get(i);
								String plid = temp.getString("plid");
								String userpic = temp.getString("userpic");
								String plusername = temp.getString("plusername");
								String saytext = temp.getString("saytext");
								String pltime = temp.getString("pltime");
								String praise = temp.getString("ding");
								VideoComment vc = new VideoComment();
								vc.setPlid(plid);
								vc.setPlusername(plusername);
								vc.setUserpic(userpic);
								vc.setSaytext(saytext);
								vc.setPraise(praise);
								vc.setPltime(pltime);
								videoComment_list.add(vc);
							}
							Log.i("lvitem", "notify-Recommend.size.change:"+ hot_list.size());
							Log.i("lvitem", "notify-Comment.change:"+ videoComment_list);
							Log.i("lvitem", "notify-sb.change:"+ sb);
							Log.i("lvitem", "notify-title.change:"+ title);
							// The first successful reply creates the adapter with comments,
							// recommendations, title and intro; later ones push the same lists
							// through its change methods and reset the portrait cache row from the
							// dlinfo preference, which needs ivCacheView and tvCacheView from
							// initACstate.
							if (adapter == null) {
								adapter = new VideoListMiniAdapter(VideoDetailMini.this,
										VideoDetailMini.this, videoComment_list, hot_list,
										title, sb);
							} else {
								adapter.onCommentDataChange(videoComment_list);
								adapter.onRecommendDataChange(hot_list);
								adapter.onIntroDataChange(sb, title);
								Log.i("BBQ", "ivCacheView:" + ivCacheView);
								Log.i("BBQ", "tvCacheView:" + tvCacheView);
								if (isCache()) {
									ivCacheView.setImageResource(R.drawable.video_cache_checked);
									tvCacheView.setText("已缓存");
									tvCacheView.setTextColor(0xFF1381FC);
									isdownloading = false;
									isdown = true;
								}else{
									ivCacheView.setImageResource(R.drawable.video_cache);
									tvCacheView.setText("缓存");
									tvCacheView.setTextColor(0xFF636363);
									isdownloading = false;
									isdown = false;
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Copies the player position in ms to the seek bar and label, then reposts itself
			// after 100 ms, so it runs until onDestroy removes it. Secondary progress uses the max
			// from the previous pass, because setMax follows it. A position of 75000 in a 200000
			// ms film shows 01:15/03:20.
			case PROGRESS_CHANGED:
					int i = videoview.getCurrentPosition();
					seekBar.setProgress(i);
					int j = videoview.getBufferPercentage();
					seekBar.setSecondaryProgress(seekBar.getMax() * j / 100);
					int duration_pro = videoview.getDuration();
					seekBar.setMax(duration_pro);
					duration_pro = duration_pro / 1000;
					int duration_pro_minute = duration_pro / 60;
					int duration_pro_second = duration_pro % 60;
					i /= 1000;
					int minute =  i / 60;
					int second = i % 60;
					tvTime.setText(String.format("%02d", minute) + ":"
							+ String.format("%02d", second) + "/"
							+ String.format("%02d", duration_pro_minute) + ":"
							+ String.format("%02d", duration_pro_second));
				sendEmptyMessageDelayed(PROGRESS_CHANGED, 100);
				break;

			case HIDE_CONTROLER:
				Log.i("BBQ", "handler-hideController");
				hideController();
				break;
			// One backward step: the whole-second position minus 2, not below 0, so 65400 ms seeks
			// to 63000 and 1500 ms to 0. Playback resumes and the centre overlay shows the target
			// and total, for example 01:03 / 03:20.
			case LEFT_GESTURE:
				int startSecond = videoview.getCurrentPosition() / 1000 -2;
				startSecond = startSecond < 0 ? 0 : startSecond;
				videoview.seekTo(startSecond * 1000);
				videoview.start();
				seekBar.setProgress(startSecond * 1000);
				isPlaying = true;
				ivPlay.setImageResource(R.drawable.video_pause_selector);
				int duration = videoview.getDuration();
				seekBar.setMax(duration);
				duration = duration / 1000;
				int duration_minute = duration / 60;
				int duration_hour = duration_minute / 60;
				int duration_second = duration % 60;
				duration_minute %= 60;
				int minute1 = startSecond / 60;
				int hour = minute1 / 60;
				int second1 = startSecond % 60;
				minute1 %= 60;
				// Hours are shown when the film is at least an hour long, so 3661 s shows
				// "01:01:01 / ...".
				if (duration_hour != 0) {
					operationText.setText(String.format("%02d", hour) + ":"
							+ String.format("%02d", minute1) + ":"
							+ String.format("%02d", second1)
							+ " / "
							+ String.format("%02d", duration_hour) + ":"
							+ String.format("%02d", duration_minute) + ":"
							+ String.format("%02d", duration_second));
				} else {
					operationText.setText(String.format("%02d", minute1) + ":"
							+ String.format("%02d", second1) + " / "
							+ String.format("%02d", duration_minute) + ":"
							+ String.format("%02d", duration_second));
				}
				mOperationBg.setImageResource(R.drawable.tui);
				mVolumeBrightnessLayout.setVisibility(View.VISIBLE);
				break;
			// One forward step: the whole-second position plus 2, so 65400 ms seeks to 67000.
			// Playback resumes and the overlay uses the same hour rule as the backward step.
			case RIGHT_GESTURE:
				int k = videoview.getCurrentPosition() / 1000 + 2;
				Log.i(TAG, "k:"+k);
				videoview.seekTo(k * 1000);
				videoview.start();
				seekBar.setProgress(k * 1000);
				isPlaying = true;
				ivPlay.setImageResource(R.drawable.video_pause_selector);
				int durationR = videoview.getDuration();
				seekBar.setMax(durationR);
				durationR = durationR / 1000;
				int durationR_minute = durationR / 60;
				int durationR_hour = durationR_minute / 60;
				int durationR_second = durationR % 60;
				durationR_minute %= 60;
				int minutek = k / 60;
				int hourk = minutek / 60;
				int secondk = k % 60;
				minutek %= 60;
				if (durationR_hour != 0) {
					operationText.setText(String.format("%02d", hourk) + ":"
							+ String.format("%02d", minutek) + ":"
							+ String.format("%02d", secondk)
							+ " / "
							+ String.format("%02d", durationR_hour) + ":"
							+ String.format("%02d", durationR_minute) + ":"
							+ String.format("%02d", durationR_second));
				} else {
					operationText.setText(String.format("%02d", minutek) + ":"
							+ String.format("%02d", secondk) + " / "
							+ String.format("%02d", durationR_minute) + ":"
							+ String.format("%02d", durationR_second));
				}
				mOperationBg.setImageResource(R.drawable.jin);
				mVolumeBrightnessLayout.setVisibility(View.VISIBLE);
				break;
			}
		}
	};
	
	/**
	 * Worker-thread fetch of the film detail for id and classid; null or the text error posts
	 * ERROR, anything else GETVIDEO.
	 */
	Runnable getIntroDataRun = new Runnable() {
		@Override
		public void run() {
			result_getVideo = ServiceInterface.HttpGetNewsContentData("movie", id, classid);
			Log.i(TAG, "result_intro!:" + result_getVideo);
			if (result_getVideo == null || result_getVideo.equals("error")) {
				handler.sendEmptyMessage(ERROR);
			} else {
				handler.sendEmptyMessage(GETVIDEO);
			}
		}
	};
	Runnable getHotRecommendDataRun = new Runnable() {
		@Override
		public void run() {
			// Worker-thread fetch of the recommendation list with fixed query arguments; null or
			// error posts ERROR, otherwise HOTRECOMMEND.
			result_hot = ServiceInterface.HttpGetMovieListData("movie", "198","isgood", "", "1", "20", "");
			if (result_hot == null || result_hot.equals("error")) {
				handler.sendEmptyMessage(ERROR);
			} else {
				handler.sendEmptyMessage(HOTRECOMMEND);
			}
		}
	};
	Runnable getCommentDataRun = new Runnable() {
		@Override
		public void run() {
			// Worker-thread fetch of the comments for classid and id; null or error posts ERROR,
			// otherwise GETCOMMENT.
			Log.i(TAG, "getCommentDataRun-pageIndex:" + pageIndex);
			result_comment = ServiceInterface.HttpGetNewsPlData(classid,
					id);
			Log.i(TAG, "result_comment:" + result_comment);
			if (result_comment == null || result_comment.equals("error")) {
				handler.sendEmptyMessage(ERROR);
			} else {
				handler.sendEmptyMessage(GETCOMMENT);
			}
		}
	};
	
	
	
	//电池广播类
	class BatteryReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				// Level over scale as a percent: level 45 with scale 50 shows 90%. Missing extras
				// default to 0 and 100, which gives 0%.
				int level = intent.getIntExtra("level", 0);
				int scale = intent.getIntExtra("scale", 100);
				// 设置电量
				tvVideoBattery.setText("电量:" +level * 100 / scale + "%");
			}
		}
	}
	
}
