/*
 * Plays a film from a network MP4 stream and shows its intro, recommended films and paged comments
 * in a pull-to-refresh list under the player. Loading runs as a chain: a worker thread stores its
 * response in a field and posts a message to the main-thread handler, which parses it and starts
 * the next step. The order is details (GETVIDEO), then recommendations (HOTRECOMMEND), which set
 * up the list, whose refresh fetches comments (GETCOMMENT), and then getVideo starts playback.
 * Controls include a seek bar, three clarities chosen by rewriting a digit in the stream URL with
 * a fallback to the standard stream on error, landscape full screen with drag gestures for
 * seeking, volume and brightness, and a lock that swallows touches and keys. Followed films,
 * viewing history and download state are kept as JSON in preferences and in DownloadVideoData, and
 * the listeners share boolean fields such as isPlaying, isEnlarge, isLock and the clarity flags to
 * carry player state between callbacks.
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
import android.media.MediaPlayer.OnBufferingUpdateListener;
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
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.mitano.vfilm.xh_zgwdy.adapter.VideoListAdapter;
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

/**
 * Every callback here, including the handlers, listeners and worker results, runs against the
 * fields below, so the order in which the chain fills them matters: mp4_url, title and sb are set
 * by GETVIDEO before anything that reads them is started.
 */
public class VideoDetail extends Activity {
	/**
	 * Current film id. It comes from the Intent and is replaced when a recommended film is tapped;
	 * it keys every preference lookup, download-list check and comment request.
	 */
	private String id;
	private String time;
	private String classid;
	private String title;
	private String mp4_url;
	private String titlepic;
	private String titleurl;
	/**
	 * getVideo seeks to this position when it is non-zero, and to 0 otherwise.
	 */
	private int play_position;
	private AudioManager mAudioManager;
	/**
	 * Milliseconds between showing the controls (or releasing the seek bar) and the HIDE_CONTROLER
	 * message that hides them again.
	 */
	private int delayedTime = 5000;
	private static final String TAG = "video_detail";
	/**
	 * True while the current horizontal drag is more than 100 px from where the gesture started;
	 * once a seek anchor exists, further seek steps fire only while it holds.
	 */
	boolean pastSeekThreshold;
	private VideoView videoview;
	/**
	 * Cache state shared by both orientations: a cache tap queues a download only when both
	 * isdownloading and isdown are false.
	 */
	private boolean isdownloading;
	/**
	 * Whether the film is in the follow list. The init methods set it from preferences, and each
	 * follow tap flips it before saving or removing the entry.
	 */
	private boolean changeCollect;
	private ProgressBar detail_pdbar;
	private Button videoclarity, biaoqing,gaoqing,chaoqing;
	private ImageView video_claritybg;
	private boolean isdown = false;
	/**
	 * Message codes for the main handler. The GESTURE_MODIFY values further down are compared only
	 * against GESTURE_FLAG and are never sent, so sharing numbers with these codes does not
	 * collide.
	 */
	private static final int HIDE_CONTROLER = 5;
	/**
	 * Raw responses written by the worker Runnables and read by the handler after the matching
	 * message arrives; each new fetch overwrites the previous one.
	 */
	private String result_getVideo, result_hot, result_comment;
	private static final int GETCOMMENT = 3;
	private static final int HOTRECOMMEND = 2;
	private static final int GETVIDEO = 1;
	private static final int ERROR = -1;
	private static final int PROGRESS_CHANGED = 4;
	/**
	 * Page count string taken from the last comment response; loadMore parses it as an int.
	 */
	private String getPageIndex;
	private static final float STEP_VOLUME = 2f;
	private static final float STEP_PROGRESS = 2f;
	/**
	 * Set by onDown, so only the first onScroll of a gesture picks GESTURE_FLAG and later scrolls
	 * keep that mode.
	 */
	private boolean firstScroll = false;
	private RelativeLayout rlVideoClarity;
	private GestureDetector mGestureDetector;
	private RelativeLayout  mVolumeBrightnessLayout;
	private ImageView mOperationBg;
	private TextView operationText;
	/**
	 * Current drag mode, chosen in onScroll. A vertical start in the middle fifth of the screen
	 * picks nothing, so the previous gesture's mode stays.
	 */
	private int GESTURE_FLAG = 0;
	/**
	 * Measured in onConfigurationChanged when entering landscape; onScroll splits the width into
	 * fifths and divides vertical drags by the height.
	 */
	private int land_screenWidth, land_screenHeight;
	private static final int GESTURE_MODIFY_PROGRESS = 1;
	private static final int GESTURE_MODIFY_VOLUME = 2;
	private static final int GESTURE_MODIFY_BRIGHT = 3;
	private static final int LEFT_GESTURE = 6;
	private static final int RIGHT_GESTURE = 7;
	/**
	 * Raw X of the last seek step, or -1 when there is no anchor yet; onFling puts it back to -1.
	 */
	int x = -1;
	/**
	 * currentVolume doubles as a sentinel: endGesture sets it to -1 so the next volume slide reads
	 * the stream volume again and measures from there.
	 */
	private int maxVolume = 1,currentVolume = 0;
	/**
	 * -1 is the same kind of sentinel for brightness; onBrightnessSlide reads the window
	 * brightness when this is negative.
	 */
	private float mBrightness = -1f;// 亮度
	private TextView tvVideoBattery, tvVideoNowTime, tvVideoTitle;
	BatteryReceiver batteryReceiver;
	private ImageView lock;
	/**
	 * Fixed ids given to views in init so the RelativeLayout rules in both layout methods can
	 * refer to them by number.
	 */
	private static final int rlTopTitleID = 17;
	private static final int tvVideoTitleID = 16;
	private static final int tvVideoBatteryID = 15;
	private static final int tvVideoNowTimeID = 14;
	private static final int rl_function_layID = 13;
	private static final int ivBackID = 12;
	private static final int ivEnlargeID = 11;
	private static final int tvTimeID = 10;
	private static final int seekBarID = 9;
	private static final int ivPlayID = 8;
	private static final String isFirstSeeVideo = "isFirstSeeVideo";
	/**
	 * Comment page to request next; refresh puts it back to 1 and loadMore advances it.
	 */
	private int pageIndex = 1;
	private RelativeLayout rlTopTitle;
	private TextView  tvTime;
	private RelativeLayout rl_subjoin_lay;
	private LinearLayout ll_loading;
	private RelativeLayout rlVideo;
	private RelativeLayout rl_function_lay;
	/**
	 * Play state mirrored by the play button. The tap, long-press, lifecycle and completion code
	 * each set it to match the player.
	 */
	private boolean isPlaying = false;
	/**
	 * Position saved in onPause; onResume seeks to it and resumes when it is non-zero.
	 */
	private int playedTime = 0;
	private SeekBar seekBar;
	private ImageView ivBack, ivPlay, ivEnlarge, ivCacheView, ivCacheViewLand,iv_video_hint;
	private ImageView iv_attention_land, iv_share_land, iv_cache_land;
	private TextView tvCacheView;
	/**
	 * True while in landscape full screen; it selects the layout branch, the extra controls and
	 * whether gestures act.
	 */
	private boolean isEnlarge;
	/**
	 * While true, onTouchEvent only shows the lock icon, and the back and menu keys are swallowed.
	 */
	private boolean isLock;
	private ArrayList<NewsMain> hot_list;
	private MyHandler myhandler;
	private ArrayList<VideoComment> videoComment_list;
	private ZrcListView listview;
	private VideoListAdapter adapter;
	/**
	 * Intro text built by GETVIDEO and handed to the adapter; later loads append to the same
	 * builder after setItem3Onclick empties it.
	 */
	private StringBuilder sb;
	private boolean isControllerShow;
	/**
	 * Position captured before a clarity switch; the error listener reloads the standard stream at
	 * this position.
	 */
	private int mCuttentPosition=0;
	/**
	 * 1 while the high (isgaoqing) or super (ischaoqing) clarity URL is the one last loaded; the
	 * error listener reads them to decide on a fallback and then resets both to 0.
	 */
	private int isgaoqing = 0,ischaoqing = 0;
	/**
	 * Become false once that clarity has failed; its button turns gray and its tap listener then
	 * does nothing.
	 */
	private boolean myisgaoqing = true,myischaoqing = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// init must run before getData, because the handler messages that follow the first fetch
		// use the views it looks up.
		setContentView(R.layout.video_detail);
		init();
		getData();
	}

	private void init() {

		listview =  (ZrcListView) findViewById(R.id.lvVideo);
		// A zero cache-colour hint and a transparent selector keep the list from drawing its own
		// highlight over the item layouts.
		listview.setCacheColorHint(0);
		listview.setSelector(new ColorDrawable(0));
		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
		// The loading panel stays up until a comment page is parsed; GETCOMMENT hides it.
		ll_loading.setVisibility(View.VISIBLE);
		videoview = (VideoView) findViewById(R.id.videoview);
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		rl_function_lay = (RelativeLayout) findViewById(R.id.rl_function_lay);
		rl_subjoin_lay = (RelativeLayout) findViewById(R.id.rl_subjoin_lay);
		rlVideo = (RelativeLayout) findViewById(R.id.rlVideo);
		rlTopTitle = (RelativeLayout) findViewById(R.id.rlTopTitle);
		iv_video_hint = (ImageView) findViewById(R.id.iv_video_hint);
		ivBack = (ImageView) findViewById(R.id.back);
		ivPlay = (ImageView) findViewById(R.id.play);
		ivEnlarge = (ImageView) findViewById(R.id.enlarge);
		iv_attention_land = (ImageView) findViewById(R.id.iv_attention_land);
		iv_share_land = (ImageView) findViewById(R.id.iv_share_land);
		iv_cache_land = (ImageView) findViewById(R.id.iv_cache_land);
		tvTime = (TextView) findViewById(R.id.time);
		tvVideoTitle = (TextView) findViewById(R.id.tvVideoTitle);
		tvVideoNowTime = (TextView) findViewById(R.id.tvVideoNowTime);
		tvVideoBattery = (TextView) findViewById(R.id.tvVideoBattery);
		detail_pdbar = (ProgressBar)findViewById(R.id.detail_progressbar);
		videoclarity = (Button) findViewById(R.id.btVideoClarity);
		biaoqing=(Button) findViewById(R.id.btVideoClarity_BiaoQing);
		gaoqing=(Button) findViewById(R.id.btVideoClarity_GaoQing);
		chaoqing=(Button) findViewById(R.id.btVideoClarity_ChaoQing);
		rlVideoClarity=(RelativeLayout) findViewById(R.id.rlVideoClarity);
		video_claritybg=(ImageView) findViewById(R.id.video_claritybg);
		lock = (ImageView) findViewById(R.id.lock);

		Log.i(TAG, "ivPlay:" + ivPlay);
		// 给这些控件添加id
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

		// Applies the portrait layout. It must follow the setId calls, because its rules refer to
		// ivPlayID and ivEnlargeID.
		getfuncationLayout();

	}

	/**
	 * Main-thread handler that turns worker results into UI, runs the 100 ms progress tick, hides
	 * the controls after a delay and performs each 2-second gesture seek.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case GETVIDEO:

				try {
					// The builder is created only once; later GETVIDEO passes append to the same
					// object.
					if (sb == null) {
						sb = new StringBuilder();
					}
					// A missing key makes getString throw into the catch, which ends this step: no
					// recommendation fetch starts and the loading panel stays.
					JSONObject obj = new JSONObject(result_getVideo);
					String getCode = obj.getString("code");
					Log.i(TAG, "GETVIDEO-result:" + result_getVideo);
					if (getCode.equals("success")) {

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
						// 获取到MP4的list
						JSONArray onlinepath = getContent.getJSONArray("onlinepath");
						for (int index = 0; index < onlinepath.length(); index++) {
							if (index == 1) {
								String mp4_data = onlinepath.get(index).toString();
								if (mp4_data.contains("http://")) {
									mp4_url = mp4_data;
								} else {
									mp4_url = ServiceInterface.getServer() + mp4_data + "/mp4/1_1.mp4";

								}

								Log.i(TAG, "GETVIDEO-getMp4:" + mp4_url);
							}
						}

						// History is saved right after the stream URL is known and before the
						// blank fields are replaced; it stores title, mp4_url, titlepic, id and
						// classid.
						saveInfo("film_history");

						// Each empty detail field is shown as "未知" in the intro text.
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
						// The intro is six labelled lines: duration, director, cast, region, date,
						// then a blank line and the synopsis.
						sb.append("时长：" + time + "\n").append("导演：" + daoyan + "\n").append("主演：" + zhuyan + "\n").append("地区：" + diqu + "\n").append("时间：" + shijian + "\n\n").append("剧情：" + moviesay);
						Log.i(TAG, "GETVIDEO-intro:" + sb);
						// The recommendation fetch starts only after the details are parsed, so
						// HOTRECOMMEND can rely on title, sb and mp4_url being set.
						new Thread(getHotRecommendDataRun).start();
						detail_pdbar.setVisibility(View.VISIBLE);
						// The spinner shown here is hidden by the first buffering callback in
						// which the player reports a non-negative position.
						videoview.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {

							@Override
							public void onBufferingUpdate(MediaPlayer mp, int percent) {
								// 判断当前播放位置
								if (videoview.getCurrentPosition() >= 0) {
									detail_pdbar.setVisibility(View.GONE);
								}

							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case HOTRECOMMEND:
				try {
					// The list is created only when null and appended to; setItem3Onclick clears
					// and nulls it before another film loads.
					if (hot_list == null) {
						hot_list = new ArrayList<NewsMain>();
					}

					JSONObject obj = new JSONObject(result_hot);
					String getCode = obj.getString("code");
					Log.i(TAG, "MRRB-obj:" + obj);
					if (getCode.equals("success")) {

						JSONArray array = obj.getJSONArray("result");
						for (int index = 0; index < array.length(); index++) {
							JSONObject temp = (JSONObject) array.get(index);
							Log.i(TAG, "MRRB-temp:" + temp);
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

							// A missing picture URL is stored as the literal text "null".
							if (titlepic.equals("")) {

								titlepic = "null";
								news.setTitlepic(titlepic);
							} else {
								news.setTitlepic(titlepic);
							}
							hot_list.add(news);
						}
						// getList installs the list listeners and triggers a refresh, which
						// fetches comment page 1; getVideo then starts the player. Playback
						// therefore waits for the recommendations to arrive.
						getList();
						getVideo();
					} else {

						// A response whose code isn't "success" shows the network toast, and
						// neither the list nor playback is set up.
						handler.sendEmptyMessage(ERROR);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case GETCOMMENT:

				try {
					// A new list starts with four null entries ahead of the comments. Refresh and
					// a film switch null the list, so each rebuild starts again with these four.
					if (videoComment_list == null) {
						videoComment_list = new ArrayList<VideoComment>();
						videoComment_list.add(null);
						videoComment_list.add(null);
						videoComment_list.add(null);
						videoComment_list.add(null);
					}
					JSONObject obj = new JSONObject(result_comment);
					String getCode = obj.getString("code");
					// The page count is read before the code is checked; without "pageIndex" the
					// JSONException skips this whole page.
					getPageIndex = obj.getString("pageIndex");
					if (getCode.equals("success")) {
						// 获取评论列表
						JSONArray getResult = obj.optJSONArray("result");

						// optJSONArray gives null when "result" is missing or not an array; then
						// nothing is updated and the loading panel stays.
						if (getResult != null && !getResult.equals("")) {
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
							// The first parsed page creates the adapter over the shared lists and
							// builder. Later pages hand it the current lists and refresh the
							// portrait cache icon, which needs ivCacheView and tvCacheView already
							// set by initACstate.
							if (adapter == null) {

								adapter = new VideoListAdapter(VideoDetail.this, VideoDetail.this, videoComment_list, hot_list, title, sb);
								listview.setAdapter(adapter);
							} else {
								adapter.onCommentDataChange(videoComment_list);
								adapter.onRecommendDataChange(hot_list);
								adapter.onIntroDataChange(sb, title);
								Log.i("BBQ", "ivCacheView:" + ivCacheView);
								Log.i("BBQ", "tvCacheView:" + tvCacheView);
								if (isCache()) {
									ivCacheView.setImageResource(R.drawable.video_cache_checked);
									tvCacheView.setText("已缓存");
									tvCacheView.setTextColor(0xff1381fc);
									isdownloading = false;
									isdown = true;
								} else {
									ivCacheView.setImageResource(R.drawable.video_cache);
									tvCacheView.setText("缓存");
									tvCacheView.setTextColor(0xff636363);
									isdownloading = false;
									isdown = false;
								}
							}
							// After each page the refresh is marked done and load-more is started,
							// which reaches loadMore through the listener installed in getList.
							listview.setRefreshSuccess("更新成功");
							listview.startLoadMore();
							ll_loading.setVisibility(View.GONE);
						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case PROGRESS_CHANGED: {
				int position = videoview.getCurrentPosition();// 获取当前播放时间
				seekBar.setProgress(position);
				int buffer_Percent = videoview.getBufferPercentage();// 获取缓冲进度
				// The secondary progress uses the seek bar's max from the previous tick, before
				// setMax below; for example, 40 % buffered with a max of 120000 gives 48000.
				seekBar.setSecondaryProgress(seekBar.getMax() * buffer_Percent / 100);

				int duration_pro = videoview.getDuration();// 获取视频总时间
				seekBar.setMax(duration_pro);
				duration_pro = duration_pro / 1000;
				// Minutes do not wrap at 60. For example, 3725000 ms is 3725 s, or 62 min 5 s, and
				// displays "62:05".
				int mduration_pro_minute = duration_pro / 60;
				int duration_pro_second = duration_pro % 60;
				position = position / 1000;// 毫秒转化成秒
				int currentPosition_minute = position / 60;
				int currentPosition_second = position % 60;

				tvTime.setText(String.format("%02d:%02d", currentPosition_minute, currentPosition_second) + "/" + String.format("%02d:%02d", mduration_pro_minute, duration_pro_second));
				// The progress tick re-posts itself every 100 ms.
				// onCompletion and onDestroy remove it.
				sendEmptyMessageDelayed(PROGRESS_CHANGED, 100);

				break;
			}
			case ERROR:
				Toast.makeText(VideoDetail.this, "网络异常,请检查网络", Toast.LENGTH_SHORT).show();
				break;
			case HIDE_CONTROLER:
				Log.i("BBQ", "handler-hideController");
				hideController();
				break;
			case LEFT_GESTURE: {
				// Steps back 2 seconds from the current whole second and clamps at 0: at 5300 ms,
				// t is 5 - 2 = 3 and the seek goes to 3000. Playback resumes, and the overlay
				// shows the new time with the rewind icon.
				int t = (videoview.getCurrentPosition()) / 1000 - 2;
				if (t < 0) {
					t = 0;
				}
				videoview.seekTo(t * 1000);
				videoview.start();

				seekBar.setProgress(t * 1000);
				isPlaying = true;
				ivPlay.setImageResource(R.drawable.video_pause_selector);

				int duration = videoview.getDuration();
				seekBar.setMax(duration);
				duration = duration / 1000;
				// Hours are split off for the overlay: 3725 s gives 62 minutes, so 1 hour, 2
				// minutes, 5 seconds.
				int duration_minute = duration / 60;
				int duration_hour = duration_minute / 60;
				int duration_second = duration % 60;
				duration_minute = duration_minute % 60;

				int currentPosition_minute = t / 60;
				int currentPosition_hour = currentPosition_minute / 60;
				int currentPosition_second = t % 60;
				currentPosition_minute = currentPosition_minute % 60;

				// The hh:mm:ss form is used for both when the film is at least one hour long.
				if (duration_hour != 0) {

					operationText.setText(String.format("%02d:%02d:%02d", currentPosition_hour, currentPosition_minute, currentPosition_second) + " / " + String.format("%02d:%02d:%02d", duration_hour, duration_minute, duration_second));
				} else {
					operationText.setText(String.format("%02d:%02d", currentPosition_minute, currentPosition_second) + " / " + String.format("%02d:%02d", duration_minute, duration_second));
				}
				mOperationBg.setImageResource(R.drawable.tui);
				mVolumeBrightnessLayout.setVisibility(View.VISIBLE);
				break;
			}

			case RIGHT_GESTURE: {
				// Steps forward 2 seconds with no upper clamp: at 5300 ms, k is 7 and the seek
				// goes to 7000.
				int k = (videoview.getCurrentPosition()) / 1000 + 2;
				Log.i(TAG, "k:" + k);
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
				durationR_minute = durationR_minute % 60;

				int currentPosition_minuteR = k / 60;
				int currentPosition_hourR = currentPosition_minuteR / 60;
				int currentPosition_secondR = k % 60;
				currentPosition_minuteR = currentPosition_minuteR % 60;

				if (durationR_hour != 0) {

					operationText.setText(String.format("%02d:%02d:%02d", currentPosition_hourR, currentPosition_minuteR, currentPosition_secondR) + " / " + String.format("%02d:%02d:%02d", durationR_hour, durationR_minute, durationR_second));
				} else {
					operationText.setText(String.format("%02d:%02d", currentPosition_minuteR, currentPosition_secondR) + " / " + String.format("%02d:%02d", durationR_minute, durationR_second));
				}
				mOperationBg.setImageResource(R.drawable.jin);
				mVolumeBrightnessLayout.setVisibility(View.VISIBLE);
				break;
			}

			}
		}
	};
	/**
	 * Any message hides the volume, brightness and seek overlay; endGesture sends one at once and
	 * onVolumeSlide cancels pending ones.
	 */
	private Handler mDismissHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mVolumeBrightnessLayout.setVisibility(View.GONE);
		}
	};
	/**
	 * Message 0 hides the lock icon; callers post it with a 5000 ms delay and remove earlier ones
	 * first.
	 */
	private Handler dismissLockHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			lock.setVisibility(View.GONE);
		}
	};

	/**
	 * Sets the portrait follow and cache views from stored state and keeps the cache views for
	 * GETCOMMENT and MyHandler. It also installs a new MyHandler as DownloadVideoData's handler. A
	 * checkDownLoaded result of 0 leaves the cache views and flags as they were.
	 */
	public  void initACstate(ImageView ivCollectView, TextView tvCollectView, ImageView ivCacheView, TextView tvCacheView) {

		// 初始化收藏状态
		if (isCollect("film_collection")) {

			ivCollectView.setImageResource(R.drawable.video_attention_checked);
			tvCollectView.setText("已关注");
			tvCollectView.setTextColor(0xff1381fc);
			changeCollect = true;
		} else {

			ivCollectView.setImageResource(R.drawable.video_attention);
			tvCollectView.setText("关注");
			tvCollectView.setTextColor(0xff636363);
			changeCollect = false;
		}

		// 初始化缓存状态
		this.ivCacheView = ivCacheView;
		this.tvCacheView = tvCacheView;

		myhandler = new MyHandler();
		DownloadVideoData.setHandler(myhandler);

		int dl_flag = checkDownLoaded();
		if (dl_flag == 1) {
			ivCacheView.setImageResource(R.drawable.video_cache_select);
			tvCacheView.setText("正在缓存...");
			tvCacheView.setTextColor(0xff1381fc);
			isdownloading = true;
			isdown = false;
		} else if (dl_flag == 2) {

			ivCacheView.setImageResource(R.drawable.video_cache_checked);
			tvCacheView.setText("已缓存");
			tvCacheView.setTextColor(0xff1381fc);
			isdownloading = false;
			isdown = true;
		}

	}

	/**
	 * Landscape counterpart of initACstate. It runs on every orientation switch and each time
	 * replaces the download handler with a new MyHandler. Results 1 and 2 show the same icon and
	 * differ only in the flags.
	 */
	public  void initLandACstate(ImageView ivCollectViewLand, ImageView ivCacheViewLand) {

		// 初始化收藏状态
		if (isCollect("film_collection")) {

			ivCollectViewLand.setImageResource(R.drawable.video_attention_land_select);
			changeCollect = true;
		} else {

			ivCollectViewLand.setImageResource(R.drawable.video_attention_land);
			changeCollect = false;
		}

		// 初始化缓存状态
		this.ivCacheViewLand = ivCacheViewLand;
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
	 * title and titlepic from the Intent are shown until GETVIDEO overwrites them with the parsed
	 * details.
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

	/**
	 * Runs on every HOTRECOMMEND, so each load reinstalls the header, footer and listeners. The
	 * final refresh call fires the refresh listener, which fetches comment page 1.
	 */
	private void getList() {
		// 设置下拉刷新的样式
		SimpleHeader header = new SimpleHeader(this);
		header.setTextColor(0xff0066aa);
		header.setCircleColor(0xff33bbee);
		listview.setHeadable(header);

		// 设置加载更多的样式
		SimpleFooter footer = new SimpleFooter(this);
		footer.setCircleColor(0xff33bbee);
		listview.setFootable(footer);

		// 设置列表项出现动画
		listview.setItemAnimForTopIn(R.anim.topitem_in);
		listview.setItemAnimForBottomIn(R.anim.bottomitem_in);

		// 下拉刷新事件回调
		listview.setOnRefreshStartListener(new OnStartListener() {
			@Override
			public void onStart() {
				refresh();
			}
		});

		// 加载更多事件回调
		listview.setOnLoadMoreStartListener(new OnStartListener() {
			@Override
			public void onStart() {
				loadMore();
			}
		});

		listview.refresh(); // 主动下拉刷新
	}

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

		// ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current level
		// at once and the battery label fills immediately.
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		batteryReceiver = new BatteryReceiver();
		registerReceiver(batteryReceiver, intentFilter);

		// 设置当前时间
		SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm");

		String date = sDateFormat.format(new Date());

		tvVideoNowTime.setText(" 时间:" + date);
		Log.i("BBQ", "url =" + mp4_url);

		if (mp4_url != null && mp4_url.contains("http://")) {

			videoview.setVideoPath(mp4_url);
			videoview.start();
		}

		if (play_position != 0) {
			videoview.seekTo(play_position);
		} else {

			videoview.seekTo(0);
		}

		// This label is provisional; onPrepared and the PROGRESS_CHANGED tick rewrite it once the
		// stream is loaded.
		int duration = videoview.getDuration();
		duration = duration / 1000;
		int duration_minute = duration / 60;
		int duration_second = duration % 60;

		tvTime.setText("00:00" + "/" + String.format("%02d:%02d", duration_minute, duration_second));
		videoclarity.setOnClickListener(new OnClickListener() {
			
			// Counts taps on this listener instance. Only the first tap switches to high clarity,
			// from the start (seekTo(0)); every tap toggles the option panel.
			private int count;

			@Override
			public void onClick(View v) {
				count++;
				if(count<=1){
				 mCuttentPosition = videoview.getCurrentPosition();//得到当前播放的时长
				 // The higher clarity URLs drop the last 13 characters, "1/mp4/1_1.mp4", and
				 // append the clarity digit with the same tail. For example ".../x1/mp4/1_1.mp4"
				 // becomes ".../x2/mp4/1_1.mp4". Without mp4_url (an intro with one stream entry) there is
				 // none, and nothing is played.
				 String mp4_gaoqingurl = mp4_url == null ? null : mp4_url.substring(0,mp4_url.length()-13)+"2/mp4/1_1.mp4";
				 if (mp4_gaoqingurl != null && mp4_gaoqingurl.contains("http://")) {

						videoview.setVideoPath(mp4_gaoqingurl);
						
						videoview.seekTo(0);
						videoview.start();
						isgaoqing = 1;
						ischaoqing = 0;
					}
				}
				biaoqing.setVisibility(View.VISIBLE);
				// isShow true means the panel is hidden. A clarity that has failed is still
				// listed, in gray, and hideController resets isShow to true.
				if(isShow){
					if (myisgaoqing) {
						gaoqing.setVisibility(View.VISIBLE);
					}else{
						gaoqing.setVisibility(View.VISIBLE);
						gaoqing.setTextColor(Color.GRAY);
					}

					if (myischaoqing) {
						chaoqing.setVisibility(View.VISIBLE);
					}else{
						chaoqing.setVisibility(View.VISIBLE);
						chaoqing.setTextColor(Color.GRAY);
					}
					video_claritybg.setVisibility(View.VISIBLE);
					isShow=false;
				}else{
					video_claritybg.setVisibility(View.GONE);
					biaoqing.setVisibility(View.GONE);
					gaoqing.setVisibility(View.GONE);
					chaoqing.setVisibility(View.GONE);
					isShow=true;
				}
				
			}
		});
		
		// Standard clarity pauses, captures the position, then reloads mp4_url and seeks back to
		// it; the spinner stays until buffering reports.
		biaoqing.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				claritystyle = 1;
				isgaoqing = 0;
				ischaoqing = 0;
				videoclarity.setText("标清");
				biaoqing.setVisibility(View.GONE);
				gaoqing.setVisibility(View.GONE);
				chaoqing.setVisibility(View.GONE);
				video_claritybg.setVisibility(View.GONE);
				detail_pdbar.setVisibility(View.VISIBLE);
				videoview.pause();//暂停播放
				mCuttentPosition = videoview.getCurrentPosition();//得到当前播放的时长
				if (mp4_url != null && mp4_url.contains("http://")) {

					videoview.setVideoPath(mp4_url);
					videoview.seekTo(mCuttentPosition);
					videoview.start();
				
				}
			}
		});
		gaoqing.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Once a high-clarity failure has cleared myisgaoqing, taps here do nothing.
				if (myisgaoqing) {
					detail_pdbar.setVisibility(View.VISIBLE);
					claritystyle = 2;
					videoclarity.setText("高清");
					biaoqing.setVisibility(View.GONE);
					gaoqing.setVisibility(View.GONE);
					chaoqing.setVisibility(View.GONE);
					video_claritybg.setVisibility(View.GONE);
					videoview.pause();//暂停播放
					mCuttentPosition = videoview.getCurrentPosition();//得到当前播放的时长
					String mp4_gaoqingurl = mp4_url == null ? null : mp4_url.substring(0,mp4_url.length()-13)+"2/mp4/1_1.mp4";
					if (mp4_gaoqingurl != null && mp4_gaoqingurl.contains("http://")) {

				videoview.setVideoPath(mp4_gaoqingurl);
				videoview.seekTo(mCuttentPosition);
				videoview.start();
				isgaoqing = 1;
				ischaoqing = 0;
				}
				}
			
			}
		});
		
		chaoqing.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Once a super-clarity failure has cleared myischaoqing, taps here do nothing.
				if (myischaoqing) {
				
					detail_pdbar.setVisibility(View.VISIBLE);
					claritystyle =3;
					videoclarity.setText("超清");
					biaoqing.setVisibility(View.GONE);
					gaoqing.setVisibility(View.GONE);
					chaoqing.setVisibility(View.GONE);
					video_claritybg.setVisibility(View.GONE);
					videoview.pause();//暂停播放
					mCuttentPosition = videoview.getCurrentPosition();//得到当前播放的时长
					String mp4_chaoqingurl = mp4_url == null ? null : mp4_url.substring(0,mp4_url.length()-13)+"3/mp4/1_1.mp4";
					if (mp4_chaoqingurl != null && mp4_chaoqingurl.contains("http://")) {
						
						videoview.setVideoPath(mp4_chaoqingurl);
						videoview.seekTo(mCuttentPosition);
						videoview.start();
						ischaoqing = 1;	
						isgaoqing = 0;
						
				}
				}
			
			}
		});
		// Fires after each stream load, clarity switches included. It sets the seek range, starts
		// playback, arms the auto-hide and starts the PROGRESS_CHANGED tick. The first label here
		// shows the duration followed by the intro's time text.
		videoview.setOnPreparedListener(new OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {

				rl_function_lay.setVisibility(View.VISIBLE);
				int duration = videoview.getDuration();
				seekBar.setMax(duration);
				duration = duration / 1000;
				int duration_minute = duration / 60;
				int duration_second = duration % 60;
				tvTime.setText(String.format("%02d:%02d", duration_minute, duration_second) + "/" + time);
				videoview.start();

				ivPlay.setImageResource(R.drawable.video_pause_selector);
				Log.i(TAG, "难道走这了不成?--->:" + isPlaying);
				isPlaying = true;

				hideControllerDelay();
				handler.sendEmptyMessage(PROGRESS_CHANGED);

			}
		});

		videoview.setOnCompletionListener(new OnCompletionListener() {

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

		// 设置errorlistener
		videoview.setOnErrorListener(new OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				if(isgaoqing == 1){
					gaoqing.setTextColor(Color.GRAY);
					myisgaoqing = false;
					videoclarity.setText("标清");
					if (mp4_url != null && mp4_url.contains("http://")) {
						videoview.setVideoPath(mp4_url);
						videoview.seekTo(mCuttentPosition);
						videoview.start();
					}
				}
				if(ischaoqing==1){
					chaoqing.setTextColor(Color.GRAY);
					myischaoqing = false;
					videoclarity.setText("标清");
					if (mp4_url != null && mp4_url.contains("http://")) {
						videoview.setVideoPath(mp4_url);
						videoview.seekTo(mCuttentPosition);
						videoview.start();
					}
				}
				// A style of 2 or 3 reloads the standard stream even when the flags above were
				// already cleared, for instance when high clarity was chosen from the panel after
				// a super-clarity switch.
				if (claritystyle == 2||claritystyle == 3) {
					if (mp4_url != null && mp4_url.contains("http://")) {

				videoview.setVideoPath(mp4_url);
				videoview.seekTo(mCuttentPosition);
				videoview.start();
					}
				}
				if(isgaoqing != 1&&ischaoqing != 1&&claritystyle == 1){
				videoview.stopPlayback();
				new AlertDialog.Builder(VideoDetail.this).setTitle("提示").setMessage("您的网络有问题,请检查网络").setPositiveButton("知道了", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						videoview.stopPlayback();
					}
				}).setCancelable(false).show();
				}
				// The standard source now plays (or has failed and stopped), so its next failure
				// shows the dialog.
				isgaoqing = 0;
				ischaoqing = 0;
				claritystyle = 1;
			return false;
			}
		});

		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			// Releasing the thumb re-arms the auto-hide after delayedTime; touching it cancels any
			// pending hide.
			@Override
			public void onStopTrackingTouch(SeekBar seekbar) {

				handler.sendEmptyMessageDelayed(HIDE_CONTROLER, delayedTime);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekbar) {
				handler.removeMessages(HIDE_CONTROLER);
			}

			@Override
			public void onProgressChanged(SeekBar seekbar, int progress, boolean fromuser) {
				// Only user drags seek. Programmatic setProgress calls from the tick and the
				// gesture steps also land here but are ignored.
				if (fromuser) {
					videoview.seekTo(progress);
					int position = videoview.getCurrentPosition();// 获取当前播放时间
					seekbar.setProgress(position);
					int duration = videoview.getDuration();
					seekBar.setMax(duration);
					duration = duration / 1000;
					int duration_minute = duration / 60;
					int duration_second = duration % 60;
					position = position / 1000;// 毫秒转化成秒
					int currentPosition_minute = position / 60;
					int currentPosition_second = position % 60;
					tvTime.setText(String.format("%02d:%02d", currentPosition_minute, currentPosition_second) + "/" + String.format("%02d:%02d", duration_minute, duration_second));

					if (isEnlarge) {

						mVolumeBrightnessLayout.setVisibility(View.VISIBLE);
						operationText.setText(String.format("%02d:%02d", currentPosition_minute, currentPosition_second) + "/" + String.format("%02d:%02d", duration_minute, duration_second));
						Log.i(TAG, "vv.getCurrentPosition():" + videoview.getCurrentPosition());
						Log.i(TAG, "oldCurrentPosition:" + oldCurrentPosition);
						// The icon compares with the previous drag position; oldCurrentPosition
						// starts at 0, so the first drag shows the forward icon.
						if (videoview.getCurrentPosition() > oldCurrentPosition) {
							mOperationBg.setImageResource(R.drawable.jin);
						} else {
							mOperationBg.setImageResource(R.drawable.tui);
						}
						oldCurrentPosition = videoview.getCurrentPosition();
						Log.i(TAG, "vv.getCurrentPosition():" + videoview.getCurrentPosition());
					}

					int bufferPercentage = videoview.getBufferPercentage();
					seekBar.setSecondaryProgress(seekbar.getMax() * bufferPercentage / 100);
				}
			}
		});

		// In landscape the back arrow returns to portrait, and onConfigurationChanged rebuilds the
		// layout; in portrait it closes the screen.
		ivBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isEnlarge) {
					VideoDetail.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					initLandACstate(iv_attention_land, iv_cache_land);
					lock.setVisibility(View.GONE);

					rl_subjoin_lay.setVisibility(View.GONE);
					isEnlarge = !isEnlarge;
				} else {

					finish();
				}

			}
		});
		iv_attention_land.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The flag flips first, then decides the store action: true adds the film through
				// saveInfo, false rewrites the stored array without it.
				if (changeCollect) {
					iv_attention_land.setImageResource(R.drawable.video_attention_land);
					changeCollect = false;
				} else {
					iv_attention_land.setImageResource(R.drawable.video_attention_land_select);
					changeCollect = true;
				}

				if (changeCollect) {
					// 保存本地信息
					Log.i("BBQ", "saveInfo(film_collection)");
					saveInfo("film_collection");
				} else {

					try {
						MyPreferenceUtil myPfutil = new MyPreferenceUtil(VideoDetail.this);
						String history_str = myPfutil.getStringValue("film_collection");
						JSONArray array = null;
						if (history_str == null || history_str.equals("")) {

						} else {
							array = new JSONArray(history_str);
							boolean has = false;
							for (int i = 0; i < array.length(); i++) {
								// The first pass only checks for the id; the second copies every
								// entry whose id differs, so all duplicates of the film are
								// removed.
								if (array.getJSONObject(i).optString("id").equals(id)) {
									has = true;
									break;
								}
							}

							if (has) {
								JSONArray tempArray = new JSONArray();
								for (int i = 0; i < array.length(); i++) {
									JSONObject json = array.getJSONObject(i);
									if (json.optString("id").equals(id)) {

									} else {

										tempArray.put(json);
									}
								}

								array = tempArray;
							}
							Log.i("BBQ", "array.length:" + array.length());

						}
						myPfutil.saveStringVlue("film_collection", array.toString());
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

				// A download is queued only when a URL exists and the film is neither cached nor
				// downloading. The standard-clarity URL is what gets downloaded, whatever clarity
				// is playing.
				if (mp4_url != null && !mp4_url.equals("")) {

					if (isdown || isdownloading) {

						iv_cache_land.setImageResource(R.drawable.video_cache_land_select);
					} else {

						iv_cache_land.setImageResource(R.drawable.video_cache_land_select);
						Toast.makeText(VideoDetail.this, "正在缓存...", Toast.LENGTH_SHORT).show();
						Videos video = new Videos();
						video.setId(id);
						video.setName(title);
						video.setDownload_url(mp4_url);

						Log.i("download", "Mp4:" + mp4_url);
						Log.i("download", "titlepic:" + titlepic);

						video.setImage_cover(titlepic);
						DownloadVideoData.addVideos(video);

						isdownloading = true;
					}

				}

			}
		});
		// 得到播放器的暂停或播放
		ivPlay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Log.i(TAG, "ivPlay.onClick-isPlaying:" + isPlaying);
				if (!isPlaying) {
					// The clarity digit follows the flags: with ischaoqing at 1,
					// ".../x1/mp4/1_1.mp4" reopens as ".../x3/mp4/1_1.mp4".
					if (videoview.getDuration() == -1 && mp4_url != null) {
						// Released at the film's end: open its source again; onPrepared starts it.
						videoview.setVideoPath(mp4_url.substring(0, mp4_url.length() - 13) + (isgaoqing == 1 ? 2 : ischaoqing == 1 ? 3 : 1) + "/mp4/1_1.mp4");
					}
					videoview.start();
					ivPlay.setImageResource(R.drawable.video_pause_selector);
				} else {

					videoview.pause();
					ivPlay.setImageResource(R.drawable.video_play_selector);
				}
				// Each tap shows the controls and restarts the delayedTime countdown before they
				// hide again.
				handler.removeMessages(HIDE_CONTROLER);
				showController();
				hideControllerDelay();
				isPlaying = !isPlaying;
			}
		});

		/* 全屏与非全屏切换 */
		ivEnlarge.setOnClickListener(new OnClickListener() {
			private int enlargeCount;

			@Override
			public void onClick(View v) {
				// Counts taps on this listener; the first one also switches to super clarity at
				// the current position before the orientation change.
				enlargeCount++;
				if(enlargeCount<=1){
					 mCuttentPosition = videoview.getCurrentPosition();//得到当前播放的时长
					 String mp4_chaoqingurl = mp4_url == null ? null : mp4_url.substring(0,mp4_url.length()-13)+"3/mp4/1_1.mp4";
					 if (mp4_chaoqingurl != null && mp4_chaoqingurl.contains("http://")) {

							videoview.setVideoPath(mp4_chaoqingurl);
							videoview.seekTo(mCuttentPosition);
							videoview.start();
							ischaoqing = 1;
							isgaoqing = 0;
						}
				}
				
				if (!isEnlarge) {

					// 设置横屏
					VideoDetail.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				} else {

					// 设置竖屏
					VideoDetail.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				handler.removeMessages(HIDE_CONTROLER);
				initLandACstate(iv_attention_land, iv_cache_land);
				hideController();
				// The flag flips after the orientation request; leaving landscape also cancels the
				// pending lock hide and removes the landscape-only panels.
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
			public void onClick(View v) {

				// Both branches show the lock for another 5 seconds. Unlocking restores the back
				// arrow and ends any gesture; locking hides the controls and the back arrow.
				if (isLock) {
					lock.setImageResource(R.drawable.unlock_selector);
					dismissLockHandler.removeMessages(0);
					dismissLockHandler.sendEmptyMessageDelayed(0, 5000);
					ivBack.setVisibility(View.VISIBLE);
					endGesture();
					isLock = false;
				} else {
					lock.setImageResource(R.drawable.lock_selector);
					ivBack.setVisibility(View.GONE);
					hideController();
					dismissLockHandler.removeMessages(0);
					dismissLockHandler.sendEmptyMessageDelayed(0, 5000);
					isLock = true;
				}

			}
		});
		mGestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				Log.i(TAG, "onDoubleTap");
				if (!isEnlarge) {

					// 设置横屏
					VideoDetail.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				} else {

					// 设置竖屏
					VideoDetail.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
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
				// A confirmed single tap toggles the controls; showing them also arms the
				// auto-hide.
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

				// Returning false lets onTouchEvent run its ACTION_DOWN branch, which cancels
				// pending hides.
				firstScroll = true;
				return false;

			}

			@Override
			public void onLongPress(MotionEvent e) {

				// A long press toggles play and pause like the play button, but leaves the
				// controls as they are.
				Log.i(TAG, "onLongPress-isPlaying:" + isPlaying);

				if (!isPlaying) {
					if (videoview.getDuration() == -1 && mp4_url != null) {
						// Released at the film's end: open its source again; onPrepared starts it.
						videoview.setVideoPath(mp4_url.substring(0, mp4_url.length() - 13) + (isgaoqing == 1 ? 2 : ischaoqing == 1 ? 3 : 1) + "/mp4/1_1.mp4");
					}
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

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				Log.i(TAG, "进入onScroll");
				// 只在横屏时处理：横向滑动调整进度，纵向滑动在右侧调整音量、在左侧调整亮度
				if (isEnlarge) {
					float mOldX = e1.getX(), mOldY = e1.getY();
					int y = (int) e2.getRawY();
					if (firstScroll) { // 竖着滚动还是横着滚动
						// The first scroll picks the mode. A horizontal drag seeks; a vertical one
						// changes volume on the right two fifths and brightness on the left two
						// fifths. On a 1920 px wide screen that is x > 1152 for volume and x < 768
						// for brightness.
						if (Math.abs(distanceX) >= Math.abs(distanceY)) {
							GESTURE_FLAG = GESTURE_MODIFY_PROGRESS;
						} else {
							if (mOldX > land_screenWidth * 3.0 / 5) {
								GESTURE_FLAG = GESTURE_MODIFY_VOLUME;
							} else if (mOldX < land_screenWidth * 2.0 / 5.0) {
								GESTURE_FLAG = GESTURE_MODIFY_BRIGHT;
							}
						}
					}
					switch (GESTURE_FLAG) {
					case GESTURE_MODIFY_PROGRESS:
						// The seek threshold is 100 px of horizontal travel from the point where
						// the gesture started.
						if (e2.getX() - e1.getX() > 100 || e1.getX() - e2.getX() > 100) {
							pastSeekThreshold = true;
						} else {
							pastSeekThreshold = false;
						}
						// The first step fires once the drag passes 100 px and anchors x there;
						// later steps fire on any movement past the anchor while still beyond the
						// threshold. Starting at 500: reaching 620 seeks +2 s, 630 seeks +2 s
						// again, and back at 610 seeks -2 s.
						if (x == -1) {
							if (e2.getRawX() - e1.getRawX() > 100) {
								x = (int) e2.getRawX();
								handler.sendEmptyMessage(RIGHT_GESTURE);
							} else if (e1.getRawX() - e2.getRawX() > 100) {
								x = (int) e2.getRawX();
								handler.sendEmptyMessage(LEFT_GESTURE);
							}

						} else {
							if (pastSeekThreshold && e2.getRawX() > x) {
								Log.i(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
								x = (int) e2.getRawX();
								handler.sendEmptyMessage(RIGHT_GESTURE);
							} else if (pastSeekThreshold && e2.getRawX() < x) {
								Log.i(TAG, "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
								x = (int) e2.getRawX();
								handler.sendEmptyMessage(LEFT_GESTURE);
							}

						}

						break;
					case GESTURE_MODIFY_VOLUME:
						// The fraction is the drag from the start point over the screen height;
						// dragging up 270 px on a 1080 px tall screen gives 0.25.
						onVolumeSlide((mOldY - y) / land_screenHeight);
						break;
					case GESTURE_MODIFY_BRIGHT:
						onBrightnessSlide((mOldY - y) / land_screenHeight);
						break;
					}
					firstScroll = false;
					Log.i(TAG, "x:" + x);
					Log.i(TAG, "y:" + y);
					Log.i(TAG, "mOldX:" + mOldX);
					Log.i(TAG, "mOldY:" + mOldY);

				}
				return super.onScroll(e1, e2, distanceX, distanceY);
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

				if (isEnlarge) {
					x = -1;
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
				if (currentVolume == -1) {
					currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
					if (currentVolume < 0)
						currentVolume = 0;
					mOperationBg.setImageResource(R.drawable.volume);
					mDismissHandler.removeMessages(0);
					mVolumeBrightnessLayout.setVisibility(View.VISIBLE);
				}
				// The offset applies to the volume read at the gesture's start, not to the last
				// value set: 0.25 with a max of 15 and a start of 5 gives 3 + 5 = 8, shown as 8 *
				// 100 / 15 = 53 %. Before the first endGesture, currentVolume still holds the
				// value from getVideoTouch, so the block above is skipped.
				int index = (int) (percent * maxVolume) + currentVolume;
				if (index > maxVolume)
					index = maxVolume;
				else if (index < 0)
					index = 0;
				// 变更声音
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
				// 变更进度条
				operationText.setText(index * 100 / maxVolume + " %");
			}

			/**
			 * 滑动改变亮度
			 * 
			 * @param percent
			 */
			private void onBrightnessSlide(float percent) {
				Log.i(TAG, "进入onBrightnessSlide");
				if (mBrightness < 0) {
					// A negative screenBrightness means the window follows the system setting; it
					// is then treated as half brightness.
					mBrightness = getWindow().getAttributes().screenBrightness;
					if (mBrightness <= 0.00f)
						mBrightness = 0.50f;
					if (mBrightness < 0.01f)
						mBrightness = 0.01f;
					mOperationBg.setImageResource(R.drawable.light);
					mVolumeBrightnessLayout.setVisibility(View.VISIBLE);
				}
				WindowManager.LayoutParams lpa = getWindow().getAttributes();
				// The result is clamped to 0.01 through 1.0. The label rounds the float, for
				// example 0.63 to 63.0, then drops the last two characters to show "63%".
				lpa.screenBrightness = mBrightness + percent;
				if (lpa.screenBrightness > 1.0f)
					lpa.screenBrightness = 1.0f;
				else if (lpa.screenBrightness < 0.01f)
					lpa.screenBrightness = 0.01f;
				getWindow().setAttributes(lpa);
				Log.i(TAG, "lpa.screenBrightness:" + lpa.screenBrightness);
				float f = lpa.screenBrightness;
				f = Math.round(100 * f);
				Log.i(TAG, "f:" + f);
				String s = String.valueOf(f);
				s = s.substring(0, s.length() - 2);
				s = s + "%";
				operationText.setText(s);
			}

		});

	}

	/**
	 * Position seen by the previous user drag, used to pick the forward or rewind icon.
	 */
	private int oldCurrentPosition;
	/**
	 * Clarity last chosen from the panel: 1 standard, 2 high, 3 super; the error listener resets
	 * it to 1.
	 */
	private int claritystyle=1;

	/**
	 * Must run before any gesture: the slide methods use mAudioManager, maxVolume and the overlay
	 * views found here.
	 */
	private void getVideoTouch() {

		mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		mVolumeBrightnessLayout = (RelativeLayout) findViewById(R.id.operation_volume_brightness);
		mOperationBg = (ImageView) findViewById(R.id.operation_bg);
		operationText = (TextView) findViewById(R.id.operationText);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean back;
		if (mGestureDetector != null) {
			if (isLock) {
				lock.setVisibility(View.VISIBLE);
				back = true;
			} else {
				boolean consumed = mGestureDetector.onTouchEvent(event);
				if (!consumed) {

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
					back = super.onTouchEvent(event);
				} else {

					back = consumed;
				}

			}

		} else {

			back = super.onTouchEvent(event);
		}

		return back;
	}

	/**
	 * Resetting the sentinels makes the next slide measure from fresh values; the overlay hides at
	 * once, and the lock icon hides after 5 seconds unless locked.
	 */
	private void endGesture() {
		currentVolume = -1;
		mBrightness = -1f;
		mDismissHandler.removeMessages(0);
		mDismissHandler.sendEmptyMessage(0);
		if (!isLock) {
			dismissLockHandler.sendEmptyMessageDelayed(0, 5000);
		}

	}

	private void hideControllerDelay() {

		Log.i("BBQ", "不走这?hideControllerDelay");
		handler.sendEmptyMessageDelayed(HIDE_CONTROLER, delayedTime);
	}

	private boolean isShow = true;

	/**
	 * Hiding also collapses the clarity panel and marks it hidden, so the next clarity tap opens
	 * it.
	 */
	private void hideController() {
		Log.i("BBQ", "不走这?hideController");
		rl_function_lay.setVisibility(View.GONE);
		rl_subjoin_lay.setVisibility(View.GONE);
		rlTopTitle.setVisibility(View.GONE);
		mVolumeBrightnessLayout.setVisibility(View.GONE);
		biaoqing.setVisibility(View.GONE);
		gaoqing.setVisibility(View.GONE);
		chaoqing.setVisibility(View.GONE);
		video_claritybg.setVisibility(View.GONE);
		rlVideoClarity.setVisibility(View.GONE);
		isShow = true;
		isControllerShow = false;
	}

	private void showController() {

		// The top title, lock, clarity row and extra panel appear only in landscape.
		rl_function_lay.setVisibility(View.VISIBLE);
		if (isEnlarge) {
			rl_subjoin_lay.setVisibility(View.VISIBLE);
			rlTopTitle.setVisibility(View.VISIBLE);
			lock.setVisibility(View.VISIBLE);
			rlVideoClarity.setVisibility(View.VISIBLE);
		}
		isControllerShow = true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (!isEnlarge) {

			getfuncationLayout();
			initLandACstate(iv_attention_land, iv_cache_land);
		} else {

			initLandACstate(iv_attention_land, iv_cache_land);

			iv_video_hint.setVisibility(View.GONE);
			RelativeLayout.LayoutParams rlVideo_params;
			RelativeLayout.LayoutParams rl_function_params;
			RelativeLayout.LayoutParams ivPlay_params;
			RelativeLayout.LayoutParams ivEnlarge_params;
			RelativeLayout.LayoutParams tvTime_params;
			RelativeLayout.LayoutParams seekbar_params;

			RelativeLayout.LayoutParams ivBack_params;
			RelativeLayout.LayoutParams rlTopTitle_params;
			RelativeLayout.LayoutParams tvVideoNowTime_params;
			RelativeLayout.LayoutParams tvVideoBattery_params;
			RelativeLayout.LayoutParams tvVideoTitle_params;

			full(true);

			lock.setVisibility(View.GONE);
			WindowManager windowManager = getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			// The landscape size measured here is what onScroll divides by.
			land_screenWidth = display.getWidth();
			land_screenHeight = display.getHeight();

			rlVideo_params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

			rlVideo.setLayoutParams(rlVideo_params);
			// The video area and the surface both fill the screen in landscape.
			videoview.setVideoScale(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			videoview.getHolder().setFixedSize(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

			// 调整barLayout的参数
			rl_function_params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 60));
			rl_function_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			rl_function_lay.setBackgroundColor(Color.parseColor("#402e2f31"));
			rl_function_lay.setLayoutParams(rl_function_params);

			// 调整ivPlay的参数
			ivPlay_params = new RelativeLayout.LayoutParams(DensityUtil.dip2px(this, 60), DensityUtil.dip2px(this, 60));
			ivPlay_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			ivPlay_params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			ivPlay.setPadding(DensityUtil.dip2px(this, 17), DensityUtil.dip2px(this, 17), DensityUtil.dip2px(this, 17), DensityUtil.dip2px(this, 17));
			ivPlay.setLayoutParams(ivPlay_params);

			// 调整ivEnlarge参数
			ivEnlarge_params = new RelativeLayout.LayoutParams(DensityUtil.dip2px(this, 60), DensityUtil.dip2px(this, 60));
			ivEnlarge_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			ivEnlarge_params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			ivEnlarge.setPadding(DensityUtil.dip2px(this, 15), DensityUtil.dip2px(this, 15), DensityUtil.dip2px(this, 15), DensityUtil.dip2px(this, 15));
			ivEnlarge.setImageResource(R.drawable.video_enlarge_land_selector);
			ivEnlarge.setLayoutParams(ivEnlarge_params);

			// 调整tvTime参数
			tvTime_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// The rules refer to the fixed ids set in init, so the time label sits left of the
			// enlarge button.
			tvTime_params.addRule(RelativeLayout.LEFT_OF, ivEnlargeID);
			tvTime_params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			tvTime_params.setMargins(0, 0, DensityUtil.dip2px(this, 5), 0);
			tvTime.setTextSize(17);
			tvTime.setLayoutParams(tvTime_params);

			// 调整seekbar参数
			seekbar_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// In landscape the seek bar spans from the play button to the time label; in portrait
			// it ends at the enlarge button.
			seekbar_params.addRule(RelativeLayout.LEFT_OF, tvTimeID);
			seekbar_params.addRule(RelativeLayout.RIGHT_OF, ivPlayID);
			seekbar_params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			seekbar_params.setMargins(0, 0, DensityUtil.dip2px(this, 5), 0);
			seekBar.setPadding(DensityUtil.dip2px(this, 5), 0, DensityUtil.dip2px(this, 5), 0);
			seekBar.setLayoutParams(seekbar_params);

			// 控制back button

			ivBack_params = new RelativeLayout.LayoutParams(DensityUtil.dip2px(this, 50), DensityUtil.dip2px(this, 50));
			ivBack.setPadding(DensityUtil.dip2px(this, 15), DensityUtil.dip2px(this, 15), DensityUtil.dip2px(this, 15), DensityUtil.dip2px(this, 15));
			ivBack.setLayoutParams(ivBack_params);

			// 调整rlTopTitle
			rlTopTitle_params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 50));
			rlTopTitle_params.addRule(RelativeLayout.RIGHT_OF, ivBackID);
			rlTopTitle.setLayoutParams(rlTopTitle_params);

			// 调整tvVideoNowTime
			tvVideoNowTime_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			tvVideoNowTime_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			tvVideoNowTime_params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			tvVideoNowTime_params.setMargins(DensityUtil.dip2px(this, 10), 0, DensityUtil.dip2px(this, 10), 0);
			tvVideoNowTime.setLayoutParams(tvVideoNowTime_params);

			// 调整tvVideoBattery
			tvVideoBattery_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			tvVideoBattery_params.addRule(RelativeLayout.LEFT_OF, tvVideoNowTimeID);
			tvVideoBattery_params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			tvVideoBattery.setLayoutParams(tvVideoBattery_params);

			// 调整tvVideoTitle
			tvVideoTitle_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			tvVideoTitle_params.addRule(RelativeLayout.LEFT_OF, tvVideoBatteryID);
			tvVideoTitle_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			tvVideoTitle_params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			tvVideoTitle_params.setMargins(DensityUtil.dip2px(this, 5), 0, DensityUtil.dip2px(this, 5), 0);
			tvVideoTitle.setLayoutParams(tvVideoTitle_params);
			// The title is kept to one line and cut with an ellipsis so the battery and clock stay
			// visible.
			tvVideoTitle.setLines(1);
			tvVideoTitle.setEllipsize(TextUtils.TruncateAt.END);
		}

	}

	/**
	 * 
	 * getfuncationLayout 竖屏状态下设置控件的参数
	 */

	@SuppressWarnings("deprecation")
	private void getfuncationLayout() {

		RelativeLayout.LayoutParams rlVideo_params;
		RelativeLayout.LayoutParams rl_function_params;
		RelativeLayout.LayoutParams ivPlay_params;
		RelativeLayout.LayoutParams ivEnlarge_params;
		RelativeLayout.LayoutParams tvTime_params;
		RelativeLayout.LayoutParams seekbar_params;
		rlTopTitle.setVisibility(View.GONE);
		rlVideoClarity.setVisibility(View.GONE);
		full(false);
		rlVideo_params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 200));

		rlVideo.setLayoutParams(rlVideo_params);
		videoview.setVideoScale(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 200));
		videoview.getHolder().setFixedSize(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 200));

		// 调整barLayout的参数
		rl_function_params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 40));
		rl_function_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rl_function_lay.setBackgroundColor(Color.parseColor("#402e2f31"));
		rl_function_lay.setLayoutParams(rl_function_params);

		// 调整ivPlay的参数
		ivPlay_params = new RelativeLayout.LayoutParams(DensityUtil.dip2px(this, 40), DensityUtil.dip2px(this, 40));
		ivPlay_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		ivPlay_params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		ivPlay.setPadding(DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 10));
		ivPlay.setLayoutParams(ivPlay_params);

		// 调整ivEnlarge参数
		ivEnlarge_params = new RelativeLayout.LayoutParams(DensityUtil.dip2px(this, 40), DensityUtil.dip2px(this, 40));
		ivEnlarge_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		ivEnlarge_params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		ivEnlarge.setPadding(DensityUtil.dip2px(this, 8), DensityUtil.dip2px(this, 8), DensityUtil.dip2px(this, 8), DensityUtil.dip2px(this, 8));
		ivEnlarge.setLayoutParams(ivEnlarge_params);
		ivEnlarge.setImageResource(R.drawable.video_enlarge_selector);
		// 调整tvTime参数
		tvTime_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tvTime_params.addRule(RelativeLayout.LEFT_OF, ivEnlargeID);
		tvTime_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		tvTime_params.setMargins(0, 0, DensityUtil.dip2px(this, 15), 0);
		tvTime.setTextSize(12);
		tvTime.setLayoutParams(tvTime_params);

		// 调整seekbar参数
		seekbar_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		seekbar_params.addRule(RelativeLayout.LEFT_OF, ivEnlargeID);
		seekbar_params.addRule(RelativeLayout.RIGHT_OF, ivPlayID);
		seekbar_params.setMargins(0, 0, DensityUtil.dip2px(this, 5), 0);
		seekBar.setPadding(DensityUtil.dip2px(this, 5), 0, DensityUtil.dip2px(this, 5), 0);
		seekBar.setLayoutParams(seekbar_params);
	}

	/**
	 * 
	 * full 隐藏状态栏，全屏还是非全屏显示
	 * 
	 * @param enable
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

	private void refresh() {
		// The reload is posted 100 ms later on the main handler, and the fetch itself runs on a
		// new worker thread.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {

				// Pull-to-refresh restarts at page 1 and drops the list without emptying it (the
				// adapter still shows it), so GETCOMMENT rebuilds it with its leading entries.
				pageIndex = 1;
				if (videoComment_list != null) {
					videoComment_list = null;
				}
				new Thread(getCommentDataRun).start();

			}
		}, 100);
	}

	private void loadMore() {
		// The check runs 1 second after the load-more start; when no page is left, stopLoadMore
		// ends the footer.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {

				// pageIndex is advanced before the check. For example, with a page count of "3",
				// load-more fetches pages 2 and 3 and the next one stops. getPageIndex must hold
				// a number.
				pageIndex++;
				if (pageIndex <= Integer.parseInt(getPageIndex)) {

					new Thread(getCommentDataRun).start();

				} else {

					listview.stopLoadMore();
				}
			}
		}, 1000);
	}

	/**
	 * 设置缓存、分享、关注、评论的点击事件
	 */

	public void setItem1Onclick(final View shareBiaoQIng, final ImageView iv, final TextView tv) {

		shareBiaoQIng.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				switch (v.getId()) {
				case R.id.rl_cache:
					if (mp4_url != null && !mp4_url.equals("")) {
						// When the film is already cached or downloading, the tap only shows the
						// cached icon and text.
						if (isdown || isdownloading) {

							iv.setImageResource(R.drawable.video_cache_checked);
							tv.setText("已缓存");
						} else {
							iv.setImageResource(R.drawable.video_cache_select);

							tv.setText("正在缓存...");
							tv.setTextColor(0xff1381fc);
							Toast.makeText(VideoDetail.this, "正在缓存...", Toast.LENGTH_SHORT).show();
							Videos video = new Videos();
							video.setId(id);
							video.setName(title);
							video.setDownload_url(mp4_url);

							Log.i("download", "Mp4:" + mp4_url);
							Log.i("download", "titlepic:" + titlepic);

							video.setImage_cover(titlepic);
							DownloadVideoData.addVideos(video);

							isdownloading = true;
						}

					}

					break;
				case R.id.rl_share:
					showShare();
					break;

				case R.id.rl_attention:
					// Same follow logic as the landscape button, but it also updates the portrait
					// text and colour.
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
						// 保存本地信息
						Log.i("BBQ", "saveInfo(film_collection)");
						saveInfo("film_collection");
					} else {

						try {
							MyPreferenceUtil myPfutil = new MyPreferenceUtil(VideoDetail.this);
							String history_str = myPfutil.getStringValue("film_collection");
							JSONArray array = null;
							if (history_str == null || history_str.equals("")) {

							} else {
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
										if (json.optString("id").equals(id)) {

										} else {

											tempArray.put(json);
										}
									}

									array = tempArray;
								}
								Log.i("BBQ", "array.length:" + array.length());

							}
							myPfutil.saveStringVlue("film_collection", array.toString());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				case R.id.rlComment:
					// The comment form receives the current id and classid; after a film switch
					// that is the new film.
					Intent intent = new Intent(VideoDetail.this, VideoCommentSubmit.class);
					intent.putExtra("id", id);
					intent.putExtra("classid", classid);
					startActivity(intent);
					break;

				}

			}
		});

	}

	/**
	 * position indexes hot_list, so the list must not change between binding and tap; a null list
	 * skips the id change and reloads the current film.
	 */
	public void setItem3Onclick(final View view, final int position) {
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(VideoDetail.this, "这是一个友好提示", Toast.LENGTH_SHORT).show();

				if (hot_list != null) {

					// The recommended film's title, id and classid replace the current ones. The
					// hot list and the intro are cleared, and the comment list dropped without
					// emptying it, so the reload through getIntroDataRun starts empty.
					title = hot_list.get(position).getTitle();
					id = hot_list.get(position).getId();
					classid = hot_list.get(position).getClassid();

					Log.i(TAG, "推荐电影名称:" + title);
					Log.i(TAG, "推荐电影id:" + id);
					Log.i(TAG, "推荐电影classid:" + classid);

				}

				// 释放资源,置空
				if (hot_list != null) {

					hot_list.clear();
					hot_list = null;
				}

				if (videoComment_list != null) {

					videoComment_list = null;
				}

				if (sb != null) {

					// The first pass deletes the whole text, after which the length is 0 and the
					// loop ends.
					for (int i = 0; i < sb.length(); i++) {
						sb.delete(0, sb.length());
					}

				}

				ll_loading.setVisibility(View.VISIBLE);
				// Restarts the whole load chain from the details fetch for the new id.
				new Thread(getIntroDataRun).start();
			}
		});

	}

	/**
	 * setItem4Onclick 设置评论的点击事件
	 */

	public void setItem4Onclick(final View rlComment, final View view) {
		// Only a view whose id is R.id.rlComment opens the form; any other view gets a listener
		// that does nothing.
		rlComment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				switch (v.getId()) {

				case R.id.rlComment:

					Intent intent = new Intent(VideoDetail.this, VideoCommentSubmit.class);
					intent.putExtra("id", id);
					intent.putExtra("classid", classid);
					startActivity(intent);

					break;
				}

			}
		});

	}

	/**
	 * isCollect 检查是否收藏
	 * 
	 * @param savename
	 * @return
	 */

	private boolean isCollect(String savename) {

		boolean has = false;
		try {
			MyPreferenceUtil myPfutil = new MyPreferenceUtil(VideoDetail.this);
			String collection_str = myPfutil.getStringValue(savename);

			if (collection_str == null || collection_str.equals("")) {

			} else {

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

	private boolean isCache() {

		boolean has = false;
		try {

			String save_str = new MyPreferenceUtil(VideoDetail.this).getStringValue("dlinfo");
			Log.i("BBQ", "DownloadVideoData anasaveInfo save_str  = " + save_str);
			if (save_str != null && !save_str.equals("")) {
				JSONObject save_json = new JSONObject(save_str);
				if (save_json.has("dled_array")) {

					JSONArray dled_array = save_json.getJSONArray("dled_array");

					for (int i = 0; i < dled_array.length(); i++) {
						if (dled_array.getJSONObject(i).optString("film_id").equals(id)) {
							has = true;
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

	/*
	 * saveInfo ()存储信息
	 */

	private void saveInfo(String savename) {
		try {
			MyPreferenceUtil myPfutil = new MyPreferenceUtil(VideoDetail.this);
			String history_str = myPfutil.getStringValue(savename);
			JSONArray array;
			if (history_str == null || history_str.equals("")) {
				array = new JSONArray();
			} else {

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
						if (json.optString("id").equals(id)) {

						} else {

							tempArray.put(json);
						}
					}

					array = tempArray;
				}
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

			Videos videos_dled = DownloadVideoData.dled_videolist.get(i);

			if (id.equals(videos_dled.getId())) {

				flag = 2;
				break;
			}
		}

		return flag;
	}

	private void showShare() {

		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();

		oks.disableSSOWhenAuthorize();
		Log.i("share", "title:" + title);
		Log.i("share", "titleurl:" + titleurl);
		Log.i("share", "titlepic:" + titlepic);

		// title标题
		oks.setTitle(title);
		// titleUrl是标题的网络链接
		oks.setTitleUrl(titleurl);// 标题网址
		// text是分享文本
		oks.setText(title + titleurl);
		// imagePath是本地的图片路径
		oks.setImagePath(returnBitMap(titlepic));// 分享图片

		oks.setUrl(titleurl);
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl(titleurl);// 资讯网址
		// 启动分享菜单
		oks.show(VideoDetail.this);
	}

	// 加载本地缓存图片 并且使其内容得到压缩
	public String returnBitMap(String BznrImgUrl) {
		IoFileTools ioFileTools = new IoFileTools();
		if (BznrImgUrl != null && BznrImgUrl.contains("http://")) {

			BznrImgUrl = BznrImgUrl.replace("http://", "/");
			Log.i(TAG, "news.getTitlepic()replace:" + BznrImgUrl);
		}
		BznrImgUrl = BznrImgUrl.replace(".jpg", ".xml");
		String filepath = ioFileTools.GetSDCard() + "vfilm/Img/" + BznrImgUrl;
		Log.i(TAG, "filepath : " + filepath);
		if (ioFileTools.IsFileExists("vfilm/Img/" + BznrImgUrl)) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filepath, opts);
			// Calculate inSampleSize
			int width = opts.outWidth;
			int height = opts.outHeight;
			// The sample size is the larger whole-number ratio to 128 px: a 640 x 480 picture
			// gives 5 and 3, so 5.
			int xScale = width / 128;
			int yScale = height / 128;

			int scale = xScale > yScale ? xScale : yScale;

			// 使用获取到的inSampleSize值再次解析图片
			opts.inSampleSize = scale;
			opts.inJustDecodeBounds = false;
			BitmapFactory.decodeFile(filepath, opts);
		}
		return filepath;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean back = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			if (isLock) {
				return back;
			}
			break;
		case KeyEvent.KEYCODE_BACK:
			if (!isLock) {
				if (isEnlarge) {

					VideoDetail.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					initLandACstate(iv_attention_land, iv_cache_land);
					lock.setVisibility(View.GONE);
					hideController();
					isEnlarge = !isEnlarge;
					return back;
				} else {
					finish();
				}
			} else {

				return back;
			}

		}
		back = super.onKeyDown(keyCode, event);
		return back;

	}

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

	@Override
	protected void onDestroy() {
		// Removing both self-timed messages stops the progress tick and auto-hide from touching
		// views after the screen is gone.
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

	// 接收电池信息更新的广播
	class BatteryReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				int level = intent.getIntExtra("level", 0);

				int scale = intent.getIntExtra("scale", 100);
				tvVideoBattery.setText("电量:" + (level * 100) / scale + "%");
			}

		}
	}

	/**
	 * Runs on a worker thread: it stores the details response, then posts GETVIDEO, or ERROR when
	 * the response is null or "error".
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
			// Requests 20 entries of page 1 with fixed filter arguments; a null or "error"
			// response posts ERROR instead of HOTRECOMMEND.
			result_hot = ServiceInterface.HttpGetMovieListData("movie", "198", "isgood", "", "1", String.valueOf(20), "");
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

			Log.i(TAG, "getCommentDataRun-pageIndex:" + pageIndex);
			// Requests the page held in pageIndex at the moment the thread runs, for the current
			// classid and id.
			result_comment = ServiceInterface.HttpGetNewsPlData(classid, id, String.valueOf(pageIndex));
			Log.i(TAG, "result_comment:" + result_comment);
			if (result_comment == null || result_comment.equals("error")) {

				handler.sendEmptyMessage(ERROR);
			} else {

				handler.sendEmptyMessage(GETCOMMENT);
			}
		}
	};

	@SuppressLint("HandlerLeak")
	class MyHandler extends Handler {
		@Override
		public void handleMessage(android.os.Message msg) {

			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			// Only type 3 is acted on; it carries the id of a film whose download finished. A
			// matching id marks this film cached; any other id leaves the views as they are.
			// ivCacheViewLand, ivCacheView and tvCacheView must already be set by the init
			// methods.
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
				if (film_id.equals(id)) {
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

}
