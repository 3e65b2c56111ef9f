/*
 * Shows one film's detail screen: an inline video player that can switch to a landscape
 * full-screen mode, with the film's intro, recommended films and paged comments in a
 * pull-to-refresh list below it. Intent extras are read first, then a worker-thread fetch is
 * started; each Runnable stores its raw response in a field and posts a what-code to `handler`,
 * which parses on the main thread and starts the next step. The chain is GETVIDEO (content and
 * stream address), then HOTRECOMMEND (recommendations, list setup, player setup), then the list's
 * automatic refresh, which fetches comments and builds the adapter. Playback and touch behaviour
 * share the flags isPlaying, isEnlarge, isLock and isControllerShow. Three Handlers hide the
 * controller, the volume/brightness/seek overlay and the lock icon after delays. Collected and
 * watched films are kept as JSON arrays in preferences, and cache state comes from
 * DownloadVideoData's static lists plus a MyHandler registered with it.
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
import android.graphics.drawable.ColorDrawable;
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
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.mitano.vfilm.xh_zgwdy.adapter.VideoListMAdapter;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zrc.widget.SimpleFooter;
import zrc.widget.SimpleHeader;
import zrc.widget.ZrcListView;
import zrc.widget.ZrcListView.OnStartListener;

public class VideoDetailM extends Activity {
	
//----------------------------------------------------------------------------------------------------------------------------------//
		
			private static final String isFirstSeeVideo ="isFirstSeeVideo";
			
			private ZrcListView listview;
		   	private VideoListMAdapter adapter;
		   	
			/**
			 * What-codes that the fetch Runnables post to `handler`. They share one switch with
			 * PROGRESS_CHANGED, HIDE_CONTROLER, LEFT_GESTURE and RIGHT_GESTURE (4 to 7), so every
			 * code must stay distinct.
			 */
			private final static int GETVIDEO = 1;
			private final static int HOTRECOMMEND = 2;
			private final static int GETCOMMENT = 3;
			private final static int ERROR = -1;
			/**
			 * 1-based comment page. refresh() resets it to 1 and loadMore() increments it on the
			 * main thread, while getCommentDataRun reads it on a worker thread.
			 */
			private int pageIndex = 1;
			/**
			 * Total page count as text, taken from each comment response. loadMore() parses it
			 * with Integer.parseInt, so it has to hold a number before the first load-more runs.
			 */
			private String getPageIndex;
			
			private String id;
			private String classid;
			private String title;
			private String titleurl;
			private String titlepic;
			/**
			 * Set in GETVIDEO from element 1 of onlinepath only. If that array has fewer than two
			 * entries it keeps its earlier value, and while it is null getVideo loads nothing and
			 * both cache buttons do nothing.
			 */
			private String mp4_url;
			/**
			 * Duration text from the content response, replaced by "未知" when empty. onPrepared
			 * shows it after the slash in tvTime.
			 */
			private String time;
			
			/**
			 * Raw response strings. A worker thread writes each one before posting its what-code,
			 * and the matching handler case parses it on the main thread.
			 */
			private String result_getVideo;
			/**
			 * Intro text built by GETVIDEO and handed to the adapter. Lines are appended, so it is
			 * emptied before a recommended film's data is loaded.
			 */
			private StringBuilder sb;
			
			private String result_hot;
			private ArrayList<NewsMain> hot_list;
			
			private String result_comment;
			private ArrayList<VideoComment> videoComment_list;

//----------------------------------------------------------------------------------------------------------------------------------//
    //动画部分的组件
    private boolean isdown = false;
    /**
     * Cache state of the current film: queued or in progress (isdownloading) versus finished
     * (isdown). Each path that sets one of them sets the other to false, and either being true
     * stops another download from being queued.
     */
    private boolean isdownloading = false;
    private ImageView iv_video_hint;
    private ImageView lock;
    
//----------------------------------------------------------------------------------------------------------------------------------//
   	//动画宏定义常量
//------------------------------------------------------------------------------
    private static final int ivPlayID = 8;
    /**
     * Fixed view ids assigned in init(). The RelativeLayout rules built in getfuncationLayout and
     * onConfigurationChanged refer to these constants through LEFT_OF and RIGHT_OF, so the views
     * must carry them before those methods run.
     */
    private static final int seekBarID = 9;
    private static final int tvTimeID = 10;
    private static final int ivEnlargeID = 11;
    private static final int ivBackID = 12;
    private static final int rl_function_layID = 13;
    private static final int tvVideoNowTimeID = 14;
    private static final int tvVideoBatteryID = 15;
    private static final int tvVideoTitleID = 16;
    private static final int rlTopTitleID = 17;
   
//----------------------------------------------------------------------------------------------------------------------------------//
        //动画部分组件
    private VideoView videoview;
    private SeekBar seekBar;
    private RelativeLayout rl_function_lay;
    private ImageView ivPlay;
    private TextView tvTime;
    private ImageView ivEnlarge;
    private ImageView ivBack;
    private LinearLayout ll_loading;
    private TextView tvVideoTitle;
    private TextView tvVideoNowTime;
    private TextView tvVideoBattery;
    private TextView tvCacheView;
    private ImageView ivCacheView;
    private ImageView iv_attention_land;
    private ImageView iv_share_land;
    private ImageView iv_cache_land;
    private ImageView ivCacheViewLand;
    /**
     * Mirrors whether the current id is in the film_collection preference. Both attention buttons
     * toggle it and then add or remove the stored entry to match.
     */
    private boolean changeCollect ;
//----------------------------------------------------------------------------------------------------------------------------------//  
    //动画部分：
    private boolean isPlaying = false;
    /**
     * True while the landscape full-screen layout is wanted. It is flipped right after each
     * orientation request, and onConfigurationChanged reads it to choose the layout.
     */
    private boolean isEnlarge ;
    /**
     * Playback position in ms saved by onPause. onResume seeks back to it when it is not zero.
     */
    private int playedTime= 0;
    /**
     * Start position used by getVideo. When it is zero, playback is sought to 0.
     */
    private int play_position ;
//----------------------------------------------------------------------------------------------------------------------------------//
  //动画触屏部分的组件
    boolean pastSeekThreshold;
    /**
     * Raw X of the last point that fired a 2-second seek step, or -1 when no step has fired since
     * the last fling. While it is -1, a step needs 100 px of movement from the touch start.
     */
    int x =-1;
    private boolean isLock;
    /**
     * Delay in ms shared by the controller auto-hide and the lock-icon hide.
     */
    private static final int DELAYEDTIME = 3000;
    private static final int LEFT_GESTURE = 6;
    private static final int RIGHT_GESTURE = 7;
    private static final int PROGRESS_CHANGED = 4;
    private RelativeLayout rl_subjoin_lay;
    private RelativeLayout rlVideo;
    private RelativeLayout rlTopTitle;
    private static final int HIDE_CONTROLER = 5;
    private boolean isControllerShow;
//----------------------------------------------------------------------------------------------------------------------------------//
  //动画触屏部分的组件
    private AudioManager mAudioManager;
    private final static float STEP_VOLUME = 2f;
    /**
     * maxVolume divides in onVolumeSlide, and getVideoTouch fills it from the music stream.
     * currentVolume set to -1 by endGesture means the next volume slide rereads the stream volume
     * as its base.
     */
    private int maxVolume = 1, currentVolume = 0;
    
    private RelativeLayout mVolumeBrightnessLayout;
    private ImageView mOperationBg;
    private TextView operationText;
    
    /**
     * Brightness at the start of a brightness slide. A negative value means it is reread from the
     * window at the next slide, and endGesture resets it to -1.
     */
    private float mBrightness = -1f; // 亮度
    private final static float STEP_PROGRESS = 2f;
    private boolean firstScroll = false;// 每次触摸屏幕后，第一次scroll的标志

    /**
     * Chosen on the first scroll after each touch-down and kept for the rest of that drag. It is
     * never cleared between touches, so a first scroll in the middle band reuses the previous
     * mode.
     */
    private int GESTURE_FLAG = 0;// 1,调节进度，2，调节音量,3.调节亮度
    private final static int GESTURE_MODIFY_PROGRESS = 1;
    private final static int GESTURE_MODIFY_VOLUME = 2;
    private final static int GESTURE_MODIFY_BRIGHT = 3;
    /**
     * Position at the previous user seek-bar change. Comparing against it chooses the forward or
     * back icon in the landscape overlay.
     */
    private int oldCurrentPosition;
    private GestureDetector mGestureDetector;
    /**
     * Landscape screen size in pixels, set in the landscape branch of onConfigurationChanged.
     * onScroll uses it for the volume/brightness zones and as the divisor for slide fractions.
     */
    private int land_screenWidth, land_screenHeight;
//----------------------------------------------------------------------------------------------------------------------------------//
  //下载状态回调
    private MyHandler myhandler;
//----------------------------------------------------------------------------------------------------------------------------------//
  //电池电量广播接收器
    BatteryReceiver batteryReceiver;
//----------------------------------------------------------------------------------------------------------------------------------//     
//----------------------------------------------------------------------------------------------------------------------------------//
    private static final String TAG = "video_detail";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init() has to run before getData(), because the handler cases started by the fetch write
		// into the views bound there.
		setContentView(R.layout.video_detail);
		init();  // 绑定控件
		getData();  // 请求数据
	}
	
	
	/**
	 * Binds every view, gives the controller views the fixed ids, and applies the portrait layout.
	 * The player itself is not set up until HOTRECOMMEND calls getVideo.
	 */
	private void init() {
		listview = (ZrcListView) findViewById(R.id.lvVideo);
		// Transparent cache hint and selector, so rows show no tint while scrolling or when
		// pressed.
		listview.setCacheColorHint(0);
		listview.setSelector(new ColorDrawable(0));
		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
		ll_loading.setVisibility(View.VISIBLE);
		videoview = (VideoView)this.findViewById(R.id.videoview);
		seekBar = (SeekBar)this.findViewById(R.id.seekbar);
		rl_function_lay = (RelativeLayout)this.findViewById(R.id.rl_function_lay);
		rl_subjoin_lay = (RelativeLayout) findViewById(R.id.rl_subjoin_lay);
		
		rlVideo = (RelativeLayout)this.findViewById(R.id.rlVideo);
		rlTopTitle = (RelativeLayout)this.findViewById(R.id.rlTopTitle);
		
		
		iv_video_hint =(ImageView) this.findViewById(R.id.iv_video_hint);
		
		ivBack = (ImageView)this.findViewById(R.id.back);
		ivPlay = (ImageView)this.findViewById(R.id.play);
		ivEnlarge  =(ImageView) this.findViewById(R.id.enlarge);
		
		iv_attention_land =(ImageView) this.findViewById(R.id.iv_attention_land);
		iv_share_land =(ImageView) this.findViewById(R.id.iv_share_land);
		iv_cache_land =(ImageView) this.findViewById(R.id.iv_cache_land);
		tvTime = (TextView)this.findViewById(R.id.time);
		tvVideoTitle = (TextView)this.findViewById(R.id.tvVideoTitle);
		tvVideoNowTime =(TextView) this.findViewById(R.id.tvVideoNowTime);
		tvVideoBattery = (TextView)this.findViewById(R.id.tvVideoBattery);
		lock = (ImageView) this.findViewById(R.id.lock);
		
		//设置id
		Log.i(TAG, "ivPlay:" + ivPlay);
		// The ids are replaced before getfuncationLayout builds rules such as RIGHT_OF(ivPlayID).
		// Rules that named the old ids would no longer match.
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
	
	//底部功能按钮状态初始化
	public void initACstate (ImageView ivCollectView, TextView tvCollectView, ImageView ivCacheView , TextView tvCacheView ){
		
				//视频关注状态的初始化
				if(isCollect("film_collection")){
					ivCollectView.setImageResource(R.drawable.video_attention_checked);
					tvCollectView.setText("已关注");
					tvCollectView.setTextColor(0xff1381fc);
					changeCollect = true;
				}else{
					ivCollectView.setImageResource(R.drawable.video_attention);
					tvCollectView.setText("关注");
					tvCollectView.setTextColor(0xff636363);
					changeCollect = false;
				}
		
				// Keeps the portrait cache icon and label so GETCOMMENT and MyHandler can update
				// them later. A new MyHandler is registered with DownloadVideoData, replacing the
				// previous one, so download messages come to this screen.
				this.ivCacheView = ivCacheView;
				this.tvCacheView = tvCacheView;
				myhandler =new MyHandler();
				DownloadVideoData.setHandler(myhandler);
		
				//缓存状态的初始化
				int dl_flag = checkDownLoaded();
				// checkDownLoaded returns 0 when the film is in neither download list, 1 when it
				// is in dling_videolist, and 2 when it is in dled_videolist. With 0 neither branch
				// runs and the flags keep their earlier values.
				if(dl_flag==1){
					ivCacheView.setImageResource(R.drawable.video_cache_select);
					tvCacheView.setText("正在缓存...");
					tvCacheView.setTextColor(0xff1381fc);
					isdownloading = true;
					isdown = false;
				}else if(dl_flag==2){
					ivCacheView.setImageResource(R.drawable.video_cache_checked);
					tvCacheView.setText("已缓存");
					tvCacheView.setTextColor(0xff1381fc);
					isdownloading = false;
					isdown = true;
				}
	}
	
	
	/**
	 * Landscape counterpart of initACstate, run on every orientation request, configuration change
	 * and back-from-landscape. It also re-registers a fresh MyHandler each time.
	 */
	public void initLandACstate (ImageView ivCollectViewLand,ImageView ivCacheViewLand ){
		
		//视频关注状态的初始化
		if(isCollect("film_collection")){
			ivCollectViewLand.setImageResource(R.drawable.video_attention_land_select);
			changeCollect = true;
		}else{
			ivCollectViewLand.setImageResource(R.drawable.video_attention_land);
			changeCollect = false;
		}

		this.ivCacheViewLand= ivCacheViewLand;
		myhandler =new MyHandler();
		DownloadVideoData.setHandler(myhandler);

		//缓存状态的初始化
		int dl_flag = checkDownLoaded();
		if(dl_flag==1){
			ivCacheViewLand.setImageResource(R.drawable.video_cache_land_select);
			isdownloading = true;
			isdown = false;
		}else if(dl_flag==2){
			// In-progress and finished downloads share the same landscape icon; only the flags
			// tell them apart.
			ivCacheViewLand.setImageResource(R.drawable.video_cache_land_select);
			isdownloading = false;
			isdown = true;
		}
	}
	
//----------------------------------------------------------------------------------------------------------------------------------//	

	private void getData() {
		//-----------获得id
		id = getIntent().getStringExtra("id");
		// id and classid from the launching Intent are the keys for every later request and for
		// the collection, history and cache lookups. The fetch then starts on a worker thread and
		// reports back as GETVIDEO or ERROR.
		classid = getIntent().getStringExtra("classid");
		title = getIntent().getStringExtra("title");
		titlepic = getIntent().getStringExtra("titlepic");
		Log.i(TAG, "classid:" + classid);
		Log.i(TAG, "id:" + id);
		Log.i(TAG, "title:" + title);
		Log.i(TAG, "titlepic:" + titlepic);
		//-----------线程获取作品内容
		new Thread(getIntroDataRun).start();
	}
	
	/**
	 * Configures the pull-to-refresh list. Its final listview.refresh() fires the refresh
	 * listener, and that is what sends the first comment request.
	 */
	private void getList() {
		// 订阅下拉头事件
	    SimpleHeader header = new SimpleHeader(this);
	    header.setTextColor(0xff0066aa);
	    header.setCircleColor(0xff33bbee);
	    listview.setHeadable(header);

	    // 订阅加载更多事件
	    SimpleFooter footer = new SimpleFooter(this);
	    footer.setCircleColor(0xff33bbee);
	    listview.setFootable(footer);

	    // 设置列表项出现动画
	    listview.setItemAnimForTopIn(R.anim.topitem_in);
	    listview.setItemAnimForBottomIn(R.anim.bottomitem_in);

	    // 开始下拉刷新的监听器
	    listview.setOnRefreshStartListener(new OnStartListener() {
	      @Override
	      public void onStart() {
	        refresh();
	      }
	    });

	    // 开始加载更多的监听器
	    listview.setOnLoadMoreStartListener(new OnStartListener() {
	      @Override
	      public void onStart() {
	        loadMore();
	      }
	    });

	    // 自动刷新
	    listview.refresh();
	  }
	
//----------------------------------------------------------------------------------------------------------------------------------//	
	@SuppressLint("SimpleDateFormat")
	private void getVideo() {

		//初始化触屏手势部分
		getVideoTouch();	

		    //底部功能按钮状态初始化
	        initLandACstate(iv_attention_land, iv_cache_land);
	        
	        /////点击隐藏横置提示标志
	        iv_video_hint.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
				    // The landscape hint is dismissed by tapping it. onConfigurationChanged also
				    // hides it on entering landscape.
				    iv_video_hint.setVisibility(View.GONE);
				}
			});
	        
	  ///////绑定视频标题
	        tvVideoTitle.setText(title);
	        /////////////////////////////////////////////////////
	        /////  绑定电池电量广播接收器部分
	        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			//注册广播接收器
			batteryReceiver = new BatteryReceiver();
			// A receiver is registered on each getVideo call, and onDestroy unregisters the one
			// held in batteryReceiver.
			registerReceiver(batteryReceiver, intentFilter);
			
			/////  绑定现在时间
			SimpleDateFormat sDateFormat   =   new   SimpleDateFormat("HH:mm");
			// The clock text is formatted once, when the player is set up.
			String date = sDateFormat.format(new Date());
			tvVideoNowTime.setText(" 时间:"+date);
	        
            //播放器状态的初始化 
            Log.i("BBQ","url ="+ mp4_url);
			// The path is loaded only when it contains the plain-HTTP prefix. Any other value
			// leaves the player without a source.
			if (mp4_url != null && mp4_url.contains("http://")) {
				videoview.setVideoPath(this.mp4_url);// 装载视频
				videoview.start();
			}

			if (play_position != 0) {
				videoview.seekTo(play_position);
			}else{
				videoview.seekTo(0);
			}
			
			//视频播放总时长
			int duration = videoview.getDuration();
			// Whole seconds split into minutes and seconds. For example, 125000 ms gives 125 s,
			// which shows as 02:05 after the "00:00/" prefix.
			duration = duration/1000;
			int duration_minute = duration/60;
			int duration_second = duration%60;
			
			tvTime.setText("00:00"+"/"+String.format("%02d:%02d", duration_minute,duration_second));

			// The seek bar's max becomes the duration in ms, so progress values are positions in
			// ms. The label shows the full length followed by the server's time text, and the
			// progress loop replaces it about 100 ms later.
			videoview.setOnPreparedListener(new OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer arg0) {
				
					rl_function_lay.setVisibility(View.VISIBLE);
					
					int i = videoview.getDuration();
					seekBar.setMax(i);
					i = i / 1000;
					int minute = i / 60;
					int second = i % 60;
					tvTime.setText(String.format("%02d:%02d", minute, second)+"/"+time);
					videoview.start();
					ivPlay.setImageResource(R.drawable.video_pause_selector);
					Log.i(TAG,"难道走这了不成?--->:"+isPlaying);
					isPlaying =true;
					hideControllerDelay();
					// Starts the self-rescheduling progress loop.
					handler.sendEmptyMessage(PROGRESS_CHANGED);

				}
			});

			// The end of playback closes the whole screen.
			videoview.setOnCompletionListener(new OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer arg0) {
					videoview.stopPlayback();
					finish();
				}
			});
			// Playback stops and a dialog that cannot be cancelled is shown. Its button only calls
			// stopPlayback again.
			videoview.setOnErrorListener(new OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					videoview.stopPlayback();
					new AlertDialog.Builder(VideoDetailM.this).setTitle("提示")
							.setMessage("您的网络有问题,请检查网络")
							.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,int which) {
											videoview.stopPlayback();

										}
									}).setCancelable(false).show();
					return false;
				}
			});

			// Progress changes made by code (the 100 ms loop and the gesture steps) are ignored
			// here; only drags by the user seek.
			seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekbar, int progress,
						boolean fromUser) {
					if (fromUser) {							
						videoview.seekTo(progress);
						int i = videoview.getCurrentPosition();
						seekbar.setProgress(i);
                    //视频播放总时长
                         int duration = videoview.getDuration();           
                         seekBar.setMax(duration);
         				 duration = duration/1000;
         	             int duration_minute = duration/60;
         				 int duration_second = duration%60;
                       //视频播放总时长					
						i = i / 1000;
						int minute = i / 60;
						int second = i % 60;
						tvTime.setText(String.format("%02d:%02d", minute, second)+"/"+String.format("%02d:%02d", duration_minute,duration_second));
						if(isEnlarge){
							
							mVolumeBrightnessLayout.setVisibility(View.VISIBLE);
							operationText.setText(String.format("%02d:%02d", minute, second)+"/"+String.format("%02d:%02d", duration_minute,duration_second));

							Log.i(TAG, "vv.getCurrentPosition():" +videoview.getCurrentPosition());
							Log.i(TAG, "oldCurrentPosition:" +oldCurrentPosition);
							// Forward or back icon from comparing the new position with the one
							// saved at the previous change. oldCurrentPosition starts at 0.
							if(videoview.getCurrentPosition()>oldCurrentPosition){
								mOperationBg.setImageResource(R.drawable.jin);
							}else{
								mOperationBg.setImageResource(R.drawable.tui);

							}
							oldCurrentPosition = videoview.getCurrentPosition();
							Log.i(TAG, "vv.getCurrentPosition():" +videoview.getCurrentPosition());
						}
						
						// Secondary progress is the buffered share of max. For example, max 600000
						// ms at 40 % buffered gives 600000 * 40 / 100 = 240000.
						int j = videoview.getBufferPercentage();
						seekBar.setSecondaryProgress(seekbar.getMax() * j / 100);

					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar arg0) {
					// While the thumb is held, a pending hide is cancelled. A fresh 3-second hide
					// is queued on release.
					handler.removeMessages(HIDE_CONTROLER);
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					handler.sendEmptyMessageDelayed(HIDE_CONTROLER, DELAYEDTIME);
				}
			});
			ivBack.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
						// In landscape, back returns to portrait and keeps the screen open. Only
						// in portrait does it finish the activity.
						if (isEnlarge) {
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
							initLandACstate(iv_attention_land, iv_cache_land);
							lock.setVisibility(View.GONE);
							rl_subjoin_lay.setVisibility(View.GONE);
							isEnlarge = !isEnlarge;
							return;
						}
						
						finish();
				}
			});
			iv_attention_land.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					// The icon and flag are toggled first, then storage is updated. Adding goes
					// through saveInfo, which moves an existing entry to the end.
					if (changeCollect) {
						iv_attention_land.setImageResource(R.drawable.video_attention_land);
						changeCollect = false;
					} else {
						iv_attention_land.setImageResource(R.drawable.video_attention_land_select);
						changeCollect = true;
					}
					if (changeCollect) {
						Log.i("BBQ", "saveInfo(film_collection)");
						saveInfo("film_collection");
					}else{
						// Removing rebuilds the stored array without entries whose id equals the
						// current id. Any parse or storage exception is only printed.
						try {
							MyPreferenceUtil myPfutil = new MyPreferenceUtil(
									VideoDetailM.this);
							String history_str = myPfutil
									.getStringValue("film_collection");
							JSONArray array = null;
							if (history_str != null && !history_str.equals("")) {
								array = new JSONArray(history_str);
								boolean has = false;
								for (int i = 0; i < array.length(); i++) {
									JSONObject json = array.getJSONObject(i);
									if (json.optString("id").equals(id)) {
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
				public void onClick(View arg0) {
					   showShare();	
				}
			});	
			iv_cache_land.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// A download is queued only when a URL exists and the film is neither cached
					// nor downloading. Setting isdownloading afterwards stops a second tap from
					// queuing it again.
					if (mp4_url != null && !mp4_url.equals("")) {
						if((!isdown)&&(!isdownloading)){
							iv_cache_land.setImageResource(R.drawable.video_cache_land_select);
							Toast.makeText(VideoDetailM.this, "正在缓存...", Toast.LENGTH_SHORT)
									.show();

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
				public void onClick(View arg0) {
					Log.i(TAG,"ivPlay.onClick-isPlaying:" +isPlaying);
					// Start or pause depends on the flag, which is flipped after the call. Any
					// pending hide is replaced by showing the controller and queuing a new
					// 3-second hide.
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
				public void onClick(View arg0) {
					// The orientation is requested before isEnlarge is flipped. When the flip
					// returns to portrait, the pending lock hide is cancelled and the lock and
					// side panel are hidden right away.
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
			
			lock.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Unlocking brings back the back button and ends the gesture; locking hides
					// the controller and back button. In both cases the lock icon is scheduled to
					// hide after 3 s, and while locked onTouchEvent only shows it again.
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
			
			
			// The detector is fed only from onTouchEvent, and only while not locked. It stays null
			// until this method runs.
			mGestureDetector = new GestureDetector(new SimpleOnGestureListener() {

				/**
				 * add gesture double
				 */
				public boolean onDoubleTap(MotionEvent e) {
					// Does the same orientation toggle as the enlarge button. The controller is
					// shown and hidden at once, so it ends up hidden.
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

				public boolean onSingleTapConfirmed(MotionEvent e) {
					Log.i(TAG, "onSingleTapConfirmed");
					// A confirmed single tap toggles the controller. Showing it queues a 3-second
					// auto-hide; hiding it also hides the lock icon in landscape unless the screen
					// is locked.
					if (!isControllerShow) {
						handler.removeMessages(HIDE_CONTROLER);
						showController();
						hideControllerDelay();
					} else {
						handler.removeMessages(HIDE_CONTROLER);
						hideController();
						if (isEnlarge) {
							if (!isLock) {
								lock.setVisibility(View.GONE);
							}
						}

					}
					return true;
				}

				// Marks the next scroll as the first of this touch. Returning false lets
				// onTouchEvent's own ACTION_DOWN case cancel pending hide messages.
				public boolean onDown(MotionEvent e) {
					firstScroll = true;// 设定是触摸屏幕后第一次scroll的标志
					return false;
				}

				// A long press toggles play or pause without queuing a new auto-hide.
				public void onLongPress(MotionEvent e) {
					Log.i(TAG,"onLongPress-isPlaying:" +isPlaying);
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

				/**
				 * 滑动
				 */
				public boolean onScroll(MotionEvent e1, MotionEvent e2,
						float distanceX, float distanceY) {

					Log.i(TAG, "进入onScroll");

					// Scroll gestures only act in landscape; in portrait the list and page scroll
					// as usual.
					if(isEnlarge){
						float mOldX = e1.getX(), mOldY = e1.getY();
						int y = (int) e2.getRawY();
						// The first scroll picks the mode. Mostly horizontal means seek. Mostly
						// vertical means volume when the touch began in the right 2/5 and
						// brightness in the left 2/5. For example, on a 1920 px wide screen, X
						// above 1152 is volume and X below 768 is brightness.
						if (firstScroll) {// 以触摸屏幕后第一次滑动为标准，避免在屏幕上操作切换混乱

							// 横向的距离变化大则调整进度，纵向的变化大则调整音量或亮度
							if (Math.abs(distanceX) >= Math.abs(distanceY)) {
								GESTURE_FLAG = GESTURE_MODIFY_PROGRESS;
							} else if (mOldX > land_screenWidth * 3.0 / 5) {// 音量
								GESTURE_FLAG = GESTURE_MODIFY_VOLUME;
							} else if (mOldX < land_screenWidth * 2.0 / 5) {// 亮度
								GESTURE_FLAG = GESTURE_MODIFY_BRIGHT;
							}
						}
						switch (GESTURE_FLAG) {
						// In seek mode, each scroll event re-checks whether the finger is more
						// than 100 px, horizontally, from the touch start.
						case GESTURE_MODIFY_PROGRESS:
							
							// 横向位移超过100像素才视为有效滑动
							if((e2.getX()-e1.getX())>100||(e1.getX()-e2.getX())>100){
								pastSeekThreshold = true;
								} else {
									pastSeekThreshold = false;
								}
							
							
							// The first step fires once the raw X passes 100 px from the start;
							// that X is remembered. After that, every scroll event beyond the
							// threshold that moves past the remembered X in either direction fires
							// another 2-second step and moves the remembered X.
							if(x==-1){
								if((e2.getRawX()-e1.getRawX())>100){
									x = (int)e2.getRawX();
									handler.sendEmptyMessage(RIGHT_GESTURE);
								}else if((e1.getRawX()-e2.getRawX())>100){
									x= (int)e2.getRawX();
									handler.sendEmptyMessage(LEFT_GESTURE);
								}								
							}else{
								if(pastSeekThreshold&&e2.getRawX()>x){
									Log.i(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
									x = (int)e2.getRawX();
									handler.sendEmptyMessage(RIGHT_GESTURE);
								}else if(pastSeekThreshold&&e2.getRawX()<x){
									Log.i(TAG, "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
									x= (int)e2.getRawX();
								    handler.sendEmptyMessage(LEFT_GESTURE);
								}
					
							}
							
							break;
						case GESTURE_MODIFY_VOLUME:
							// The fraction is vertical travel over screen height, positive upward.
							// For example, moving up 540 px on a 1080 px tall screen gives 0.5.
							onVolumeSlide((mOldY - y) / land_screenHeight);
							break;
						case GESTURE_MODIFY_BRIGHT:
							onBrightnessSlide((mOldY - y) / land_screenHeight);
							break;
						default:
							break;
						}
						// Cleared after the first scroll so that later scroll events in the same
						// drag keep the chosen mode.
						firstScroll = false;// 第一次scroll执行完成，修改标志
						Log.i(TAG,"x:" +  x);
						Log.i(TAG,"y:" +  y);
						Log.i(TAG,"mOldX:" +  mOldX);
						Log.i(TAG,"mOldY:" +  mOldY);
					}					
					return super.onScroll(e1, e2, distanceX, distanceY);
				}

				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2,
						float velocityX, float velocityY) {
					if(isEnlarge){
						// A fling resets the remembered X, so the next seek drag needs 100 px
						// again before stepping.
						x=-1;
					}
					return super.onFling(e1, e2, velocityX, velocityY);
				}

				/**
				 * 滑动改变声音大小
				 * 
				 * @param percent
				 */
				private void onVolumeSlide(float percent) {
					Log.i(TAG, "进入onVolumeSlide");
					// The base volume is read once per gesture. The new level is base plus
					// fraction times max, clamped to 0..max. For example, max 15, base 5 and
					// fraction 0.5 give 7 + 5 = 12, shown as 12 * 100 / 15 = 80 %.
					if (currentVolume == -1) {
						currentVolume = mAudioManager
								.getStreamVolume(AudioManager.STREAM_MUSIC);
						if (currentVolume < 0)
							currentVolume = 0;
				
						//这里还是音量条
						mOperationBg.setImageResource(R.drawable.volume);
												
						mDismissHandler.removeMessages(0);
						mVolumeBrightnessLayout.setVisibility(View.VISIBLE);
						
					}
					int index = (int) (percent * maxVolume) + currentVolume;
					if (index > maxVolume)
						index = maxVolume;
					else if (index < 0)
						index = 0;

					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
							index, 0);
					operationText.setText((index * 100 / maxVolume) + " %");
				}

				/**
				 * 滑动改变亮度
				 * 
				 * @param percent
				 */
				private void onBrightnessSlide(float percent) {
					Log.i(TAG,"进入onBrightnessSlide");
					// The base brightness is read once per gesture. A window value of 0 or less is
					// taken as 0.5, so the first slide starts from the middle.
					if (mBrightness < 0) {
						mBrightness = getWindow().getAttributes().screenBrightness;
						if (mBrightness <= 0.0f)
							mBrightness = 0.5f;
						if (mBrightness < 0.01f)
							mBrightness = 0.01f;
				
						//这里是亮度条
						mOperationBg.setImageResource(R.drawable.light);
						mVolumeBrightnessLayout.setVisibility(View.VISIBLE);

						
					}
					WindowManager.LayoutParams lpa = getWindow().getAttributes();
					// New brightness is base plus fraction, clamped to 0.01..1.0. For example,
					// base 0.5 and fraction 0.3 give 0.8.
					lpa.screenBrightness = mBrightness + percent;
					if (lpa.screenBrightness > 1.0f)
						lpa.screenBrightness = 1.0f;
					else if (lpa.screenBrightness < 0.01f)
						lpa.screenBrightness = 0.01f;
					getWindow().setAttributes(lpa);
					
					//--------------------
					Log.i(TAG,"lpa.screenBrightness:" + lpa.screenBrightness);
					// Math.round yields an int that is stored back into a float. For example,
					// 0.574 gives 57.4, rounds to 57, and prints as "57.0".
					float f =lpa.screenBrightness;
					f =  Math.round(100*f);
					Log.i(TAG,"f:" + f);
					
					String text = String.valueOf(f);
					// Removing the last two characters drops the ".0", so "57.0" becomes "57" and
					// then "57%".
					text = text.substring(0,text.length()-2);
					text =text +"%";			
					operationText.setText(text);
				}

			});
		}
	

//----------------------------------------------------------------------------------------------------------------------------------//	

private void getVideoTouch() {
	// The maximum and current music-stream volumes are read once here. Later slides reread only
	// the current volume, and only after endGesture has reset it.
	mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	
	mVolumeBrightnessLayout = (RelativeLayout) findViewById(R.id.operation_volume_brightness);
	mOperationBg = (ImageView) findViewById(R.id.operation_bg);
	operationText = (TextView) findViewById(R.id.operationText);

}

//----------------------------------------------------------------------------------------------------------------------------------//

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Before getVideo has created the detector, touches go straight to the Activity default.
		boolean b = false;
		if (mGestureDetector != null) {
			// While locked, every touch only reveals the lock icon and is consumed, so no tap or
			// scroll reaches the player.
			if (isLock) {
				lock.setVisibility(View.VISIBLE);
				b = true;
			} else {
				// The raw action is examined only when the detector did not consume the event.
				// Down and move cancel the pending hides. Up queues a 3-second controller hide and
				// ends the gesture.
				b = mGestureDetector.onTouchEvent(event);
				if (!b) {
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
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
					case MotionEvent.ACTION_UP:
						handler.removeMessages(HIDE_CONTROLER);
						hideControllerDelay();
						endGesture();
						break;
					}
					b = super.onTouchEvent(event);
				}
			}

		} else {
			b = super.onTouchEvent(event);
		}

		return b;
	}

	/**
	 * 手势结束
	 */
	private void endGesture() {
		// Clearing both bases makes the next volume or brightness slide start from the current
		// system values. The overlay is hidden at once.
		currentVolume = -1;
		mBrightness = -1f;
		mDismissHandler.removeMessages(0);
		mDismissHandler.sendEmptyMessage(0);
		// The lock icon is scheduled to disappear only when not locked; while locked it is hidden
		// by the timers queued from the lock button.
		if (!isLock) {
			dismissLockHandler.sendEmptyMessageDelayed(0, DELAYEDTIME);
		}
	}

	// 3000ms后隐藏控制栏
	private void hideControllerDelay() {
		Log.i("BBQ","不走这?hideControllerDelay");
		// Only queues a hide. Most callers remove any pending HIDE_CONTROLER first, so only the
		// newest 3-second countdown counts.
		handler.sendEmptyMessageDelayed(HIDE_CONTROLER, DELAYEDTIME);
	}

	private void hideController() {
		Log.i("BBQ","不走这?hideController");
		// Hides the bottom bar, side panel, top title and overlay together, and records that the
		// controller is hidden for the single-tap toggle.
		rl_function_lay.setVisibility(View.GONE);
		rl_subjoin_lay.setVisibility(View.GONE);
		rlTopTitle.setVisibility(View.GONE);
		mVolumeBrightnessLayout.setVisibility(View.GONE);
		isControllerShow = false;
	}

	private void showController() {

		// The bottom bar is shown in both orientations. The side panel, top title and lock icon
		// are shown only in landscape.
		rl_function_lay.setVisibility(View.VISIBLE);
		if (isEnlarge) {
			rl_subjoin_lay.setVisibility(View.VISIBLE);
			rlTopTitle.setVisibility(View.VISIBLE);
			lock.setVisibility(View.VISIBLE);
		}
		isControllerShow = true;
	}

	 /**
	  * Any message hides the volume/brightness/seek overlay. Senders use what 0 so that
	  * removeMessages(0) can cancel a pending hide.
	  */
	 private Handler mDismissHandler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	            mVolumeBrightnessLayout.setVisibility(View.GONE);
	        }
	    };  
	
	 /**
	  * Any message hides the lock icon. Its callers always post what 0, delayed by DELAYEDTIME.
	  */
	 private Handler dismissLockHandler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	            lock.setVisibility(View.GONE);
	        }
	    };  
	    
//----------------------------------------------------------------------------------------------------------------------------------// 

	  @Override
	    public void onConfigurationChanged(Configuration newConfig) {
	        super.onConfigurationChanged(newConfig);
	    	// When isEnlarge is false the portrait layout is rebuilt. Otherwise the landscape
	    	// layout below is built in code, overriding the XML sizes.
	    	if(!isEnlarge){
	        getfuncationLayout();
	        initLandACstate(iv_attention_land, iv_cache_land);
	    	}else{
	        initLandACstate(iv_attention_land, iv_cache_land);
	        iv_video_hint.setVisibility(View.GONE);
	        full(true);
	        lock.setVisibility(View.GONE);
	        
	        // The landscape size is taken after the rotation, and onScroll uses it for its gesture
	        // zones and slide fractions.
	        WindowManager windowManager = getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			land_screenWidth = display.getWidth();
			land_screenHeight = display.getHeight();
			
            // In landscape the video container and surface fill the screen.
            RelativeLayout.LayoutParams rlVideo_params = new RelativeLayout.LayoutParams(
		        
        		RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
    		rlVideo.setLayoutParams(rlVideo_params);
      		
		    videoview.setVideoScale(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		    videoview.getHolder().setFixedSize(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		
		    RelativeLayout.LayoutParams rl_function_params = new RelativeLayout.LayoutParams(
			LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 60));
			rl_function_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			rl_function_lay.setBackgroundColor(Color.parseColor("#402e2f31"));
			rl_function_lay.setLayoutParams(rl_function_params);
			
			// The bottom bar is 60 dp tall. Play is on the left and enlarge on the right, both 60
			// dp squares; the time label sits left of enlarge and the seek bar between play and
			// the time label.
			RelativeLayout.LayoutParams ivPlay_params = new RelativeLayout.LayoutParams(
			DensityUtil.dip2px(this, 60), DensityUtil.dip2px(this, 60));
			ivPlay_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			ivPlay_params.addRule(RelativeLayout.CENTER_VERTICAL,
			RelativeLayout.TRUE);
			ivPlay.setPadding(DensityUtil.dip2px(this, 17),
			DensityUtil.dip2px(this, 17), DensityUtil.dip2px(this, 17),
			DensityUtil.dip2px(this, 17));
			ivPlay.setLayoutParams(ivPlay_params);		
			
			RelativeLayout.LayoutParams ivEnlarge_params = new RelativeLayout.LayoutParams(
			DensityUtil.dip2px(this, 60), DensityUtil.dip2px(this, 60));
			ivEnlarge_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			ivEnlarge_params.addRule(RelativeLayout.CENTER_VERTICAL,
			RelativeLayout.TRUE);
			ivEnlarge.setPadding(DensityUtil.dip2px(this, 15),
			DensityUtil.dip2px(this, 15), DensityUtil.dip2px(this, 15),
			DensityUtil.dip2px(this, 15));
			// 这里改变放大按钮
			ivEnlarge.setImageResource(R.drawable.video_enlarge_land_selector);
			ivEnlarge.setLayoutParams(ivEnlarge_params);
		
			RelativeLayout.LayoutParams tvTime_params = new RelativeLayout.LayoutParams(
			LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			tvTime_params.addRule(RelativeLayout.LEFT_OF, ivEnlargeID);
			tvTime_params.addRule(RelativeLayout.CENTER_VERTICAL,
			RelativeLayout.TRUE);
			tvTime_params.setMargins(0, 0, DensityUtil.dip2px(this, 5), 0);
			tvTime.setTextSize(17f);
			tvTime.setLayoutParams(tvTime_params);
		
			RelativeLayout.LayoutParams seekbar_params = new RelativeLayout.LayoutParams(
			LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			seekbar_params.addRule(RelativeLayout.LEFT_OF, tvTimeID);
			seekbar_params.addRule(RelativeLayout.RIGHT_OF, ivPlayID);
			seekbar_params.addRule(RelativeLayout.CENTER_VERTICAL,
			RelativeLayout.TRUE);
			seekbar_params.setMargins(0, 0, DensityUtil.dip2px(this, 5), 0);
			seekBar.setPadding(DensityUtil.dip2px(this, 5), 0, DensityUtil
			.dip2px(this, 5), 0);
			seekBar.setLayoutParams(seekbar_params);
			
			RelativeLayout.LayoutParams ivBack_params = new RelativeLayout.LayoutParams(
			DensityUtil.dip2px(this, 50), DensityUtil.dip2px(this, 50));
			ivBack.setPadding(DensityUtil.dip2px(this, 15), DensityUtil
			.dip2px(this, 15), DensityUtil.dip2px(this, 15), DensityUtil
			.dip2px(this, 15));
			ivBack.setLayoutParams(ivBack_params);
			
			// The top row sits right of the 50 dp back button. The clock is at the right, the
			// battery label left of the clock, and the title fills the rest on one line, ending in
			// an ellipsis.
			RelativeLayout.LayoutParams rlTopTitle_params = new RelativeLayout.LayoutParams(
			LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 50));
			rlTopTitle_params.addRule(RelativeLayout.RIGHT_OF, ivBackID);
			rlTopTitle.setLayoutParams(rlTopTitle_params);
			
			RelativeLayout.LayoutParams tvVideoNowTime_params = new RelativeLayout.LayoutParams(
			LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			tvVideoNowTime_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			tvVideoNowTime_params.addRule(RelativeLayout.CENTER_VERTICAL,
			RelativeLayout.TRUE);
			tvVideoNowTime_params.setMargins(DensityUtil.dip2px(this,10), 0, DensityUtil.dip2px(this,10), 0);
			tvVideoNowTime.setLayoutParams(tvVideoNowTime_params);
			
			RelativeLayout.LayoutParams tvVideoBattery_params = new RelativeLayout.LayoutParams(
			LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			tvVideoBattery_params.addRule(RelativeLayout.LEFT_OF, tvVideoNowTimeID);
			tvVideoBattery_params.addRule(RelativeLayout.CENTER_VERTICAL,
			RelativeLayout.TRUE);
			tvVideoBattery.setLayoutParams(tvVideoBattery_params);
			
			RelativeLayout.LayoutParams tvVideoTitle_params = new RelativeLayout.LayoutParams(
			LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			tvVideoTitle_params.addRule(RelativeLayout.LEFT_OF, tvVideoBatteryID);
			tvVideoTitle_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			tvVideoTitle_params.addRule(RelativeLayout.CENTER_VERTICAL,
			RelativeLayout.TRUE);
			tvVideoTitle_params.setMargins(DensityUtil.dip2px(this,5), 0, DensityUtil.dip2px(this,5), 0);
			tvVideoTitle.setLayoutParams(tvVideoTitle_params);	
			tvVideoTitle.setLines(1);
			tvVideoTitle.setEllipsize(TextUtils.TruncateAt.END);
				
			
			
			
	    	}
	    }

    	private void getfuncationLayout() {
	
	
			// Leaves full-screen and hides the top title. This is the layout for portrait, used by
			// init() and by onConfigurationChanged.
			full(false);
			
			rlTopTitle.setVisibility(View.GONE);
	    
    		// In portrait the video box is 200 dp tall and as wide as its parent; the surface is
    		// sized to match.
    		RelativeLayout.LayoutParams rlVideo_params = new RelativeLayout.LayoutParams(
            LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 200));
    		rlVideo.setLayoutParams(rlVideo_params);
      		
		    videoview.setVideoScale(LayoutParams.FILL_PARENT, DensityUtil.dip2px(this, 200));
		    videoview.getHolder().setFixedSize(LayoutParams.FILL_PARENT, DensityUtil.dip2px(this, 200));
		
		    // The portrait bottom bar is 40 dp tall with 40 dp play and enlarge buttons. Here the
		    // seek bar spans from play to enlarge, and the time label is bottom-aligned left of
		    // enlarge.
		    RelativeLayout.LayoutParams rl_function_params = new RelativeLayout.LayoutParams(
			LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 40));
			rl_function_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			rl_function_lay.setBackgroundColor(Color.parseColor("#402e2f31"));
			rl_function_lay.setLayoutParams(rl_function_params);
			
			RelativeLayout.LayoutParams ivPlay_params = new RelativeLayout.LayoutParams(
			DensityUtil.dip2px(this, 40), DensityUtil.dip2px(this, 40));
			ivPlay_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			ivPlay_params.addRule(RelativeLayout.CENTER_VERTICAL,
            RelativeLayout.TRUE);
			ivPlay.setPadding(DensityUtil.dip2px(this, 10),
			DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 10),
			DensityUtil.dip2px(this, 10));
			ivPlay.setLayoutParams(ivPlay_params);
			
			RelativeLayout.LayoutParams ivEnlarge_params = new RelativeLayout.LayoutParams(
			DensityUtil.dip2px(this, 40), DensityUtil.dip2px(this, 40));
			ivEnlarge_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			ivEnlarge_params.addRule(RelativeLayout.CENTER_VERTICAL,
			RelativeLayout.TRUE);
			ivEnlarge.setPadding(DensityUtil.dip2px(this, 8),
			DensityUtil.dip2px(this, 8), DensityUtil.dip2px(this, 8),
			DensityUtil.dip2px(this, 8));
			ivEnlarge.setLayoutParams(ivEnlarge_params);
			
			//这里改变放大按钮
			ivEnlarge.setImageResource(R.drawable.video_enlarge_selector);
			
			RelativeLayout.LayoutParams tvTime_params = new RelativeLayout.LayoutParams(
			LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			tvTime_params.addRule(RelativeLayout.LEFT_OF, ivEnlargeID);
			tvTime_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			tvTime_params.setMargins(0, 0, DensityUtil.dip2px(this, 15), 0);
			tvTime.setTextSize(12f);
			tvTime.setLayoutParams(tvTime_params);
			
			RelativeLayout.LayoutParams seekbar_params = new RelativeLayout.LayoutParams(
			LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			seekbar_params.addRule(RelativeLayout.LEFT_OF, ivEnlargeID);
			seekbar_params.addRule(RelativeLayout.RIGHT_OF, ivPlayID);
			seekbar_params.setMargins(0, 0, DensityUtil.dip2px(this, 5), 0);
			seekBar.setPadding(DensityUtil.dip2px(this, 5), 0, DensityUtil
			.dip2px(this, 5), 0);
			seekBar.setLayoutParams(seekbar_params);
    	}
    	
    	private void full(boolean enable) {
    		// true sets FLAG_FULLSCREEN and lets the window draw outside screen limits; false
    		// clears both flags.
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
//----------------------------------------------------------------------------------------------------------------------------------// 


    private void loadMore() {
        // Runs on the main thread after 1000 ms. The fetch itself is done on a worker thread and
        // reports back as GETCOMMENT or ERROR.
        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
        	pageIndex ++;
        	// pageIndex is bumped first, and a page is fetched while it is within the server's
        	// count. With getPageIndex "3", pages 2 and 3 are fetched, then loading more stops.
        	if(pageIndex<=Integer.parseInt(getPageIndex)){
        	  new Thread(getCommentDataRun).start();
        	}else{
        	// Once past the last page, the footer is told that loading has ended.
        	listview.stopLoadMore();	
        	}
          }
        }, 1000);
      }

	 private void refresh() {
	      handler.postDelayed(new Runnable() {
	        @Override
	        public void run() {  	 
               
	        	// Page 1 is requested again. Dropping the list makes GETCOMMENT rebuild it with
	        	// its leading null slots instead of appending to the old comments.
	        	pageIndex = 1;
	        	if (videoComment_list != null) {
	    			videoComment_list = null;
	    		}
	        	new Thread(getCommentDataRun).start();
	        }
	      }, 100);
	      
	    }

//----------------------------------------------------------------------------------------------------------------------------------//

	public void setItem1Onclick(final View v,final ImageView iv,final TextView tv){
		// One listener branches on the clicked view's id. iv and tv are the icon and label that
		// the attention and cache branches update.
		v.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				switch (arg0.getId()){					
				// Opens the comment-writing screen for the current film.
				case R.id.rlComment:
					Intent intent = new Intent(VideoDetailM.this, VideoCommentSubmit.class);
					intent.putExtra("id", id);
					intent.putExtra("classid", classid);
					startActivity(intent);
					
					break;
				
				case R.id.rl_share:
					
					showShare();
					
					break;
				// Same toggle as the landscape attention button, but it also switches the label
				// text and colour. changeCollect is shared, so the two buttons stay in step.
				case R.id.rl_attention:
					
	
					if (changeCollect) {
						iv.setImageResource(R.drawable.video_attention);
						tv.setText("关注");
						tv.setTextColor(0xff636363);
						changeCollect = false;
					} else {
						iv.setImageResource(R.drawable.video_attention_checked);
						tv.setText("已关注");
						tv.setTextColor(0xff1381fc);
						changeCollect = true;
					}

					if (changeCollect) {
						Log.i("BBQ", "saveInfo(film_collection)");
						saveInfo("film_collection");
					}else{
						try {
							MyPreferenceUtil myPfutil = new MyPreferenceUtil(
									VideoDetailM.this);
							String history_str = myPfutil
									.getStringValue("film_collection");
							JSONArray array = null;
							if (history_str != null && !history_str.equals("")) {
								array = new JSONArray(history_str);
								boolean has = false;
								for (int i = 0; i < array.length(); i++) {
									JSONObject json = array.getJSONObject(i);
									if (json.optString("id").equals(id)) {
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
								Log.i("BBQ", "array.length:" + array.length());
							}
							myPfutil.saveStringVlue("film_collection",
									array.toString());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					break;
				case R.id.rl_cache:				

						// Same queuing rules as the landscape cache button. When the film is
						// already cached or downloading, the tap only shows the cached look.
						if (mp4_url != null && !mp4_url.equals("")) {
							if((!isdown)&&(!isdownloading)){
								iv.setImageResource(R.drawable.video_cache_select);
								tv.setText("正在缓存...");
								tv.setTextColor(0xff1381fc);
								Toast.makeText(VideoDetailM.this, "正在缓存...", Toast.LENGTH_SHORT)
										.show();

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

				default:
					break;
				}
			}
		});

		
	}

//----------------------------------------------------------------------------------------------------------------------------------// 

	public void setItem3Onclick(View view,final int position){
		// Switches the screen to the tapped recommendation. It takes that item's title, id and
		// classid, drops the recommendation and comment lists, empties the intro text and reruns
		// the whole fetch chain.
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
					Toast.makeText(VideoDetailM.this, "这是一个友好提示", Toast.LENGTH_SHORT).show();
					// position indexes hot_list, so it must be read before the list is cleared
					// just below.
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
						videoComment_list = null;
					}
					// The first pass of this loop already empties the builder, so the loop ends
					// after one pass.
					if (sb != null) {
						for (int i = 0; i < sb.length(); i++) {
							sb.delete(0, sb.length());
						}
					}
					ll_loading.setVisibility(View.VISIBLE);
					new Thread(getIntroDataRun).start();

				
			}
		});   	
	}	

//----------------------------------------------------------------------------------------------------------------------------------// 

	public void setItem4Onclick(final View v ,View view){
		v.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				switch (arg0.getId()){
				case R.id.rlComment:
				Intent intent = new Intent(VideoDetailM.this, VideoCommentSubmit.class);
				intent.putExtra("id", id);
				intent.putExtra("classid", classid);
				startActivity(intent);
				break;
				default:
					break;
				}
			}
		});
	}
	
//----------------------------------------------------------------------------------------------------------------------------------//  
	   // 消息处理
//----------------------------------------------------------------------------------------------------------------------------------//  
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		// Runs on the main thread. It parses the strings the worker threads left in the result
		// fields, and each data case starts the next fetch, so the steps run in a fixed order.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GETVIDEO:
				try {
					// The intro builder is created on first use only; later GETVIDEO responses
					// append to it.
					if(sb==null){
						sb = new StringBuilder();
					}
					// The response must have a "code" field; any missing field throws
					// JSONException, and the catch below stops the chain.
					JSONObject obj = new JSONObject(result_getVideo);
					String getCode = obj.getString("code");
					Log.i(TAG, "GETVIDEO-result:" + result_getVideo);
					if (getCode.equals("success")) {
						
						//电影具体信息部分
						JSONObject getResult = obj.getJSONObject("result");
						JSONObject getContent = getResult.getJSONObject("content");

						  titleurl = getContent.getString("titleurl");
						  title = getContent.getString("title");
						  titlepic = getContent.getString("titlepic");
						String moviesay = getContent.getString("moviesay");
						  time = getContent.getString("time");
						String daoyan = getContent.getString("daoyan");
						String zhuyan = getContent.getString("zhuyan");
						String diqu = getContent.getString("diqu");
						String shijian = getContent.getString("shijian");
						//电影播放地址部分
						JSONArray onlinepath = getContent.getJSONArray("onlinepath");
						for(int i1=0;i1<onlinepath.length();i1++){
							// Only element 1 is used. A value containing the plain-HTTP prefix is
							// used as it is; otherwise the server address, the value and
							// "/mp4/1_1.mp4" are joined.
							if(i1==1){
								String mp4_data = onlinepath.get(i1).toString();
								Log.i("tag", onlinepath.get(i1).toString());
								if(mp4_data.contains("http://")){
								mp4_url   = mp4_data;
								}else{
								mp4_url   = ServiceInterface.getServer()+mp4_data+"/mp4/1_1.mp4";
								}
								Log.i(TAG, "GETVIDEO-getMp4:" + mp4_url);
							}
						
						}
						// History is written after mp4_url is set, so the stored record carries
						// the stream address. The save also moves the film to the end of
						// film_history.
						saveInfo("film_history");
						// Empty fields are shown as "未知". time is replaced too, and onPrepared
						// later shows it.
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
						sb.append("时长：" + time + "\n");
						sb.append("导演：" + daoyan + "\n");
						sb.append("主演：" + zhuyan + "\n");
						sb.append("地区：" + diqu + "\n");
						sb.append("时间：" + shijian + "\n");
						sb.append("剧情：" + moviesay);
						Log.i(TAG, "GETVIDEO-intro:" + sb);
						
						//电影推荐部分
						new Thread(getHotRecommendDataRun).start();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
				
			// The recommendation request uses fixed parameters, so the list does not depend on the
			// current film.
			case HOTRECOMMEND:
				try {
					// New items are appended to any existing list; a recommendation tap sets it to
					// null first, so each film starts empty.
					if(hot_list==null){
						hot_list = new ArrayList<NewsMain>(); 
						}
					JSONObject obj = new JSONObject(result_hot);
					String getCode = obj.getString("code");
					Log.i(TAG, "MRRB-obj:" + obj);

					if (getCode.equals("success")) {
						JSONArray array = obj.getJSONArray("result");						
						for(int i1=0;i1<array.length();i1++){
							JSONObject temp = (JSONObject) array.get(i1);
							Log.i(TAG, "MRRB-temp:" + temp);
							String id   = temp.getString("id");
							String classid    = temp.getString("classid");
							String title   = temp.getString("title");
							String moviesay  = temp.getString("moviesay");
							String titlepic    = temp.getString("titlepicurl");
							String time   = temp.getString("time");
				            // 封装部分
							
							NewsMain news = new NewsMain();
							news.setId(id);
							news.setClassid(classid);
							news.setTitle(title);
							news.setMoviesay(moviesay);
							news.setTime(time);
																
							// An empty picture URL is stored as the text "null".
							if (titlepic.equals("")) {
								titlepic = "null";
								news.setTitlepic(titlepic);
							} else {
								news.setTitlepic(titlepic);
							}

							 hot_list.add(news);
					
						}						
						// List setup starts the first comment fetch through its auto-refresh;
						// getVideo then sets up the player, gestures and controller buttons.
						getList();					
						getVideo();
					} else {
						handler.sendEmptyMessage(ERROR);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case GETCOMMENT:
				try {
					// A new list starts with four null entries, and comments from every page are
					// appended after them.
					if(videoComment_list==null){
					videoComment_list = new ArrayList<VideoComment>();
					videoComment_list.add(null);
					videoComment_list.add(null);
					videoComment_list.add(null);
					videoComment_list.add(null);
					}
					JSONObject obj = new JSONObject(result_comment);
					String getCode = obj.getString("code");
					// The page count is read before the code is checked, so it is updated even
					// when the request did not succeed.
					getPageIndex = obj.getString("pageIndex");
					
					

					if (getCode.equals("success")) {
						 JSONArray getResult = obj.optJSONArray("result");
						 // A missing "result" array skips parsing, adapter work and the list's
						 // success state.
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
						Log.i("lvitem", "notify-Recommend.size.change:" + hot_list.size());
						Log.i("lvitem", "notify-Comment.change:" + videoComment_list);
						Log.i("lvitem", "notify-sb.change:" + sb);
						Log.i("lvitem", "notify-title.change:" + title);
						// The first successful response creates the adapter with the comment list,
						// recommendations, title and intro. Later ones push the same data into it
						// and refresh the portrait cache button.
						if (adapter == null) {
							adapter = new VideoListMAdapter(VideoDetailM.this,VideoDetailM.this, videoComment_list, hot_list, title, sb);
							listview.setAdapter(adapter);
						} else {
							adapter.onCommentDataChange(videoComment_list);
							adapter.onRecommendDataChange(hot_list);
							adapter.onIntroDataChange(sb,title);
							
							Log.i("BBQ", "ivCacheView:" + ivCacheView);
							Log.i("BBQ", "tvCacheView:" + tvCacheView);
							
					     	// Cache state here comes from the persisted dlinfo record. It sets the
					     	// button and both flags, replacing what checkDownLoaded had found.
					     	if(isCache()){
								ivCacheView.setImageResource(R.drawable.video_cache_checked);
								tvCacheView.setText("已缓存");
								tvCacheView.setTextColor(0xff1381fc);
								isdownloading = false;
								isdown = true;
						     	}else{
								ivCacheView.setImageResource(R.drawable.video_cache);
								tvCacheView.setText("缓存");
								tvCacheView.setTextColor(0xff636363);
								isdownloading = false;
								isdown = false;
						 }         
						
				}
						
						// Marks the refresh as done and starts the footer's load-more, which calls
						// loadMore().
						listview.setRefreshSuccess("更新成功");
						listview.startLoadMore();
						ll_loading.setVisibility(View.GONE);
						

					}
				      }
				}catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case ERROR:
				Toast.makeText(VideoDetailM.this, "网络异常,请检查网络", Toast.LENGTH_SHORT).show();
				break;
			// Updates the seek bar and time label, then queues itself again after 100 ms. The loop
			// runs until onDestroy removes the pending message.
			case PROGRESS_CHANGED:
				int i = videoview.getCurrentPosition();
				seekBar.setProgress(i);
				
				int j = videoview.getBufferPercentage();
				// Buffered share of the current max. For example, 30 % of 600000 gives 180000.
				seekBar.setSecondaryProgress(j * seekBar.getMax() / 100);

				int duration_pro = videoview.getDuration();
				seekBar.setMax(duration_pro);
				duration_pro = duration_pro/1000;
	            int duration_pro_minute = duration_pro/60;
				int duration_pro_second = duration_pro%60;
				
				i = i / 1000;
				int minute = i / 60;
				int second = i % 60;
				// Minutes do not wrap at 60: 3725000 ms is 3725 s, or 62 min 5 s, and shows as 62:05.
				tvTime.setText(String.format("%02d:%02d", minute, second)+"/"+String.format("%02d:%02d", duration_pro_minute,duration_pro_second));
				sendEmptyMessageDelayed(PROGRESS_CHANGED, 100);
				break;
			case HIDE_CONTROLER:	
				Log.i("BBQ","handler-hideController");
				hideController();
				break;
			case LEFT_GESTURE:
				// Steps back 2 s in whole seconds, clamped at 0. For example, 65400 ms gives 65 -
				// 2 = 63, so the player seeks to 63000 and the overlay shows 01:03.
				int ii = videoview.getCurrentPosition()/1000 - 2;
				
				if(ii<0){
					ii = 0;
				}

				videoview.seekTo(ii * 1000);
				videoview.start();
				seekBar.setProgress(ii * 1000);
				isPlaying = true;
				ivPlay.setImageResource(R.drawable.video_pause_selector);	
                //视频播放总时长
                int duration = videoview.getDuration();           
                seekBar.setMax(duration);
				duration = duration/1000;
	            int duration_minute = duration/60;
	            // Hours are split out only for this overlay. For example, 3725 s is 1 h, 2 min and
	            // 5 s, shown as 01:02:05.
	            int duration_hour = duration_minute/60;
				int duration_second = duration%60;
				duration_minute = duration_minute%60;              
                //显示滑动调节进度信息
				int minute1 = ii/60;
				int hour1 = minute1/60;
				int second1 = ii%60;
				minute1 = minute1%60;
				// Both use the three-part format when the film is at least an hour long.
				if(duration_hour!=0){
					operationText.setText(String.format("%02d:%02d:%02d", hour1,minute1,second1)+" / "+String.format("%02d:%02d:%02d", duration_hour,duration_minute,duration_second));	
				}else{
					operationText.setText(String.format("%02d:%02d", minute1,second1)+" / "+String.format("%02d:%02d", duration_minute,duration_second));	
				}
				mOperationBg.setImageResource(R.drawable.tui);				
				mVolumeBrightnessLayout.setVisibility(View.VISIBLE);
				break;
			case RIGHT_GESTURE:
				// Steps forward 2 s in whole seconds, with no upper clamp here. For example, 65400
				// ms gives 67, so the player seeks to 67000.
				int k = videoview.getCurrentPosition()/1000 + 2;
				Log.i(TAG, "k:" +  k);
				videoview.seekTo(k * 1000);
				videoview.start();
				seekBar.setProgress(k * 1000);
				isPlaying = true;
				ivPlay.setImageResource(R.drawable.video_pause_selector);

                //视频播放总时长
                int durationR = videoview.getDuration();           
                seekBar.setMax(durationR);
				durationR = durationR/1000;
	           int durationR_minute = durationR/60;
	            int durationR_hour = durationR_minute/60;
				int durationR_second = durationR%60;
				durationR_minute = durationR_minute%60;              
                //显示滑动调节进度信息
				int minutek = k/60;
				int hourk= minutek/60;
				int secondk= k%60;
				minutek= minutek%60;
				if(durationR_hour!=0){
					operationText.setText(String.format("%02d:%02d:%02d", hourk,minutek,secondk)+" / "+String.format("%02d:%02d:%02d", durationR_hour,durationR_minute,durationR_second));
				}else{
					operationText.setText(String.format("%02d:%02d", minutek,secondk)+" / "+String.format("%02d:%02d", durationR_minute,durationR_second));
				}
				mOperationBg.setImageResource(R.drawable.jin);

				mVolumeBrightnessLayout.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};

	
	
//----------------------------------------------------------------------------------------------------------------------------------//
    private boolean isCollect(String savename) {
		// A linear scan of the stored JSON array for an entry whose id equals the current id. A
		// missing value or any parse error gives false.
		boolean has = false;
		try {
			MyPreferenceUtil myPfutil = new MyPreferenceUtil(this);
			String collection_str = myPfutil.getStringValue(savename);
			if (collection_str != null && !collection_str.equals("")) {
				JSONArray array = new JSONArray(collection_str);
				for (int i = 0; i < array.length(); i++) {
					JSONObject json = array.getJSONObject(i);
					if (json.optString("id").equals(id)) {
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
	//----------------------------------------------------------------------------------------------------------------------------------//
    private boolean isCache(){
    	
		// Looks in the "dled_array" of the dlinfo preference for a film_id equal to the current
		// id. A missing key or a parse error gives false.
		boolean has = false;
		
		try {
			MyPreferenceUtil myPfutil = new MyPreferenceUtil(this);
			
			String save_str=myPfutil.getStringValue("dlinfo");
			Log.i("BBQ", "DownloadVideoData anasaveInfo save_str  = "+save_str);
			 if (save_str != null && !save_str.equals("")){
				 JSONObject save_json = new JSONObject(save_str);
				
					  // dlinfo holds a JSON object; only its dled_array is consulted, matched by
					  // film_id.
					  if (save_json.has("dled_array")){
						  JSONArray dled_array = save_json.getJSONArray("dled_array");
							for (int i1 = 0; i1<dled_array.length(); i1++){
								JSONObject temp = dled_array.getJSONObject(i1);
								if (temp.optString("film_id").equals(id)){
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
//----------------------------------------------------------------------------------------------------------------------------------//
    private void saveInfo(String savename) {
		// Any entry with the same id is removed, then a new entry is appended. The film ends up
		// last and appears only once; for example, [A,B,C] saving B gives [A,C,B].
		try {
			MyPreferenceUtil myPfutil = new MyPreferenceUtil(this);
			String history_str = myPfutil.getStringValue(savename);
			JSONArray array = null;
			if (history_str != null && !history_str.equals("")) {
				array = new JSONArray(history_str);
				boolean has = false;
				for (int i = 0; i < array.length(); i++) {
					JSONObject json = array.getJSONObject(i);
					if (json.optString("id").equals(id)) {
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
				// An empty or missing preference starts a new array.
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
//----------------------------------------------------------------------------------------------------------------------------------//
    private int checkDownLoaded(){
		Videos video;
		// Both lists are scanned, and a match in the downloaded list overrides one in the
		// in-progress list, so the result is 2 when the film is in both. id must not be null.
		int flag = 0;
		for (int i = 0; i<DownloadVideoData.dling_videolist.size(); i++){
			video = DownloadVideoData.dling_videolist.get(i);
			if (id.equals(video.getId())){
				flag=1;							
				break;
			}	
		} 
		for (int i = 0; i<DownloadVideoData.dled_videolist.size(); i++){
			video = DownloadVideoData.dled_videolist.get(i);
			if (id.equals(video.getId())){
				flag=2;							
				break;
			}	
		} 		
		return flag;
    }
//----------------------------------------------------------------------------------------------------------------------------------//
    private void showShare() {

		// Initialises the sharing library on each call, then fills the share dialog with title,
		// link text and the local image path.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// title标题
		Log.i("share", "title:" + title);
		Log.i("share", "titleurl:" + titleurl);
		Log.i("share", "titlepic:" + titlepic);
		oks.setTitle(title);
		// titleUrl是标题的网络链接
		oks.setTitleUrl(titleurl);
		// text是分享文本
		oks.setText(title + titleurl);
		// imagePath是图片的本地路径
		oks.setImagePath(returnBitMap(titlepic));
		// url是分享内容的链接
		oks.setUrl( titleurl);
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl(titleurl);

		// 启动分享GUI
		oks.show(this);
	}

	/**
	 * Maps an image URL to a file under vfilm/Img on the SD card. The plain-HTTP prefix becomes
	 * "/" and ".jpg" becomes ".xml"; for example, "pics/a.jpg" maps to "vfilm/Img/pics/a.xml". The
	 * path is returned whether or not the file exists.
	 */
	public String returnBitMap(String imgname) {
		IoFileTools ioFileTools = new IoFileTools();
		if (imgname != null && imgname.contains("http://")) {
			imgname = imgname.replace("http://", "/");
			Log.i(TAG, "news.getTitlepic()replace:" + imgname);
		}
		imgname = imgname.replace(".jpg", ".xml");
		String filepath = ioFileTools.GetSDCard() + "vfilm/Img/" + imgname;
		Log.i(TAG, "filepath : " + filepath);
		if (ioFileTools.IsFileExists("vfilm/Img/" + imgname)) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// 设置inJustDecodeBounds为true后，decodeFile并不分配空间，此时计算原始图片的长度和宽度
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filepath, opts);
			// 从Options中获取图片的分辨率
			int width = opts.outWidth;
			int height = opts.outHeight;
			// 按照简单的缩放比例来计算压缩的大小
			int xScale = (int) (width / 128);
			int yScale = (int) (height / 128);
			// 取较大的缩放比例
			if (xScale <= yScale) {
				xScale = yScale;
			}
			// 设置好缩放比例后，加载图片进内容；
			opts.inSampleSize = xScale;
			opts.inJustDecodeBounds = false;
			BitmapFactory.decodeFile(filepath, opts);
		}
		return filepath;

	}
	
//----------------------------------------------------------------------------------------------------------------------------------//
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While locked, Menu and Back are consumed and do nothing.
        boolean b = true;
        switch (keyCode) {
       case KeyEvent.KEYCODE_MENU:
       	if (isLock) {
       		return b;
       	}
           break;
       case KeyEvent.KEYCODE_BACK:
           if (isLock) {
               return b;
           }
           // In landscape, Back returns to portrait, refreshes the landscape buttons and hides the
           // controller instead of leaving.
           if (isEnlarge) {
               setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
               initLandACstate(iv_attention_land, iv_cache_land);
               lock.setVisibility(View.GONE);
               hideController();
               isEnlarge = !isEnlarge;
               return b;
           }
           // In portrait, Back finishes the activity and then still passes the key to the default
           // handling.
           finish();
           break;
        default:
           break;
        }
        b = super.onKeyDown(keyCode, event);
        return b;
    }
	
//----------------------------------------------------------------------------------------------------------------------------------//
	  @Override
		protected void onResume() {
			StatService.onResume(this);
			if (videoview != null) {
				// Resumes from the position onPause saved, then shows the controller briefly if
				// playback is running.
				if (playedTime != 0) {
					videoview.seekTo(playedTime);
					videoview.start();
					isPlaying =true;
				}
				if (videoview.isPlaying()) {
					ivPlay.setImageResource(R.drawable.video_pause_selector);
					showController();
					hideControllerDelay();
				}
			}
			super.onResume();
		}

		@Override
		protected void onPause() {
			StatService.onPause(this);
			if (videoview != null) {
				// The position is saved before pausing so onResume can seek back to it.
				playedTime = videoview.getCurrentPosition();
				videoview.pause();
				ivPlay.setImageResource(R.drawable.video_play_selector);
				isPlaying = false;
			}
			super.onPause();
		}

		@Override
		protected void onDestroy() {
			// Stops the 100 ms progress loop and any pending auto-hide before the views go away.
			handler.removeMessages(PROGRESS_CHANGED);
			handler.removeMessages(HIDE_CONTROLER);
			
			//反注册电池电量广播接收器
			 if (batteryReceiver != null) {
		            unregisterReceiver(batteryReceiver);
		        }
			
			if (videoview != null) {
				if (videoview.isPlaying()) {
					videoview.stopPlayback();
				}
			}
			super.onDestroy();
		}
//----------------------------------------------------------------------------------------------------------------------------------//
	  //电池电量广播接收器
		class BatteryReceiver extends BroadcastReceiver {

	        @Override
	        public void onReceive(Context context, Intent intent) {
	            //判断它是否是为电量变化的Broadcast Action
	            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
	                //获取当前电量
	                int level = intent.getIntExtra("level", 0);
	                //电量的总刻度
	                int scale = intent.getIntExtra("scale", 100);
	                
	                // Level as a percentage of scale. For example, level 45 with scale 50 shows 45
	                // * 100 / 50 = 90 %.
	                tvVideoBattery.setText("电量:" + ((level * 100) / scale)+"%");
	            }
	        }
	    }
//----------------------------------------------------------------------------------------------------------------------------------//
    // 线程任务定义
//----------------------------------------------------------------------------------------------------------------------------------//

	Runnable getIntroDataRun = new Runnable() {

		@Override
		public void run() {
			// Runs on a worker thread. A null result or the literal text "error" posts ERROR;
			// anything else is left in result_getVideo for the GETVIDEO case.
			result_getVideo = ServiceInterface.HttpGetNewsContentData("movie",
					id, classid);
			Log.i(TAG, "result_intro!:" + result_getVideo);
			if (result_getVideo != null && !result_getVideo.equals("error")) {
				handler.sendEmptyMessage(GETVIDEO);
			} else {
				handler.sendEmptyMessage(ERROR);
			}
		}
	};	
	Runnable getHotRecommendDataRun = new Runnable() {

		@Override
		public void run() {
			// Same reporting rule as the intro fetch. Success leaves the text in result_hot for
			// HOTRECOMMEND.
			result_hot = ServiceInterface.HttpGetMovieListData("movie", "198",
					"isgood", "", "1", "20", "");// 电影列表
			if (result_hot != null && !result_hot.equals("error")) {
				handler.sendEmptyMessage(HOTRECOMMEND);
			} else {
				handler.sendEmptyMessage(ERROR);
			}
		}
	};


	Runnable getCommentDataRun = new Runnable() {

		@Override
		public void run() {
			Log.i(TAG, "getCommentDataRun-pageIndex:" + pageIndex);
			// Requests the page held in pageIndex at the moment this runs. The result is appended
			// by GETCOMMENT, or fresh lists are built after refresh() clears them.
			result_comment = ServiceInterface.HttpGetNewsPlData(classid, id, pageIndex + "");
			Log.i(TAG, "result_comment:" + result_comment);
			if (result_comment != null && !result_comment.equals("error")) {
				handler.sendEmptyMessage(GETCOMMENT);
			} else {
				handler.sendEmptyMessage(ERROR);
			}
		}

	};

//----------------------------------------------------------------------------------------------------------------------------------//

	@SuppressLint("HandlerLeak")
	class MyHandler extends Handler {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			// The message type is read from the Bundle. Types 1 and 2 do nothing; type 3 carries
			// film_id and marks this film as cached when it matches the current id.
			int type = bundle.getInt("type");
			switch (type) {
			case 1:
				break;
			case 2:
				
				break;
			case 3:
				String film_id = bundle.getString("film_id");
				Log.i("BBQ", "MyHandler film_id:" + film_id);
				Log.i("BBQ", "MyHandler id:" + id);
				// A finished download of another film leaves this screen's cache buttons as they are.
				if (film_id.equals(id)) {
					// Updates both the landscape and portrait cache buttons, so initLandACstate
					// and initACstate must both have stored their views before this message
					// arrives.
					ivCacheViewLand.setImageResource(R.drawable.video_cache_land_select);
					ivCacheView.setImageResource(R.drawable.video_cache_checked);
					tvCacheView.setText("已缓存");
					tvCacheView.setTextColor(0xff1381fc);
					isdownloading = false;
					isdown = true;				
				}
				break;
			}
		}

	}

	
//----------------------------------------------------------------------------------------------------------------------------------//

}
