/*
 * Runs the app's main screen: a five-tab bottom bar in which each tab shows one of five layout
 * fragments, plus three buttons that open the search, history and download screens. On creation it
 * stores a launch flag, warns when the network type is not one of two accepted values, wires up
 * views and listeners, and starts the offline-download background thread. A worker thread compares
 * the server's version number with the installed versionCode and fetches the update text, then
 * signals a main-thread Handler, passing the text through the fields versionResult and
 * upDataResult. Accepting the update starts and binds UpdateService, whose binder begins
 * downloading as soon as it connects. Leaving takes two back presses within two seconds;
 * destruction unbinds the service, may stop it, clears the static download lists, stops the
 * download thread and exits the process.
 */
package cn.com.mitano.vfilm.xh_zgwdy.client;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.location.Criteria;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.mitano.vfilm.xh_zgwdy.downloadUtil.DownloadVideoData;
import cn.com.mitano.vfilm.xh_zgwdy.downloadUtil.UpdateService;
import cn.com.mitano.vfilm.xh_zgwdy.http.ServiceInterface;
import cn.com.mitano.vfilm.xh_zgwdy.util.IoFileTools;
import cn.com.mitano.vfilm.xh_zgwdy.util.Tools;

import com.baidu.mobstat.StatService;

import java.io.File;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 程序的主界面
 * 程序各个界面的初始化，升级功能，离线下载后台线程的启动，
 * 网络类型提示
 * 
 */
public class MainActivity extends FragmentActivity {
	/**
	 * Points to the "vfilmLaunch" preferences file, into which onCreate writes isFirst=false on
	 * every creation.
	 */
	private SharedPreferences shared;

	/**
	 * Assigned only in getLocation; both location listeners read it, and they can fire only after
	 * getLocation has registered them, so it is set by then.
	 */
	private LocationManager lm; // 定位服务管理类
	private IoFileTools ioFileTools;
	private RelativeLayout upDateLayout; // 版本更新框
	private TextView upDateText; // 版本更新显示内容
	private Button upDateYes; // 版本更新按钮
	private Button upDateNo; // 版本更新按钮

	/**
	 * Stays 0 if getCurrentVersion cannot find the package, in which case any positive server
	 * version counts as newer.
	 */
	private int versionCode; // 程序当前版本号
	private String versionName; // 程序当前版本名
	/**
	 * Written by the worker thread in versitionRun and compared as a decimal integer against
	 * versionCode.
	 */
	private String versionResult; // 服务器版本号
	/**
	 * Written by the worker thread before it sends message 1, then read by handler on the main
	 * thread when that message arrives.
	 */
	private String upDataResult;// 版本更新服务器返回的内容
	/**
	 * Static, so all instances of the activity share it; setFragmentIndicator fills it with the
	 * five layout fragments in tab order, matching the indexes of fragmentIds.
	 */
	public static Fragment[] fragments;
	private Button ib_main_search; // 查询
	private ImageButton ib_main_history; // 历史记录
	private ImageButton ib_main_download; // 离线下载
	/**
	 * 定义底部标签图片和文字 fragmentIds：underBarId
	 */
	private LinearLayout[] layout_bottoms;// 5个选项
	private ImageView[] iv_bottoms;// 底部五个图片标签
	private TextView[] tv_bottoms;// 底部五个文字标签
	/**
	 * Container views for the five fragments, in the same order as fragments; setCurBtnImg leaves
	 * exactly one of them VISIBLE.
	 */
	private View[] fragmentIds;

	private String text; // 解析版本更新返回内容代码时，所用到的变量,临时保存的字符串
	private MyApplication app;

	/**
	 * 更新服务UpdateService的Binder，绑定成功后用于控制下载
	 */
	private UpdateService.DownloadBinder binder;

	/**
	 * UpdateService是否已绑定
	 */
	private boolean isBinded;

	/**
	 * 定位服务的监听器，它主要的作用是对定位信息的改变进行监听， 当定位信息改变时，进行视图的更新
	 * 
	 */
	private LocationListener locationListener = new LocationListener() { // 定位服务监听器定义接口
		@Override
		public void onLocationChanged(Location location) {
			// The new position is logged twice: once by updateView and again field by field below.
			updateView(location); // 更新设备位置
			// 在控制台打印设备位置改变信息
			Log.i("TAG", "时间：" + location.getTime());
			Log.i("TAG", "经度：" + location.getLongitude());
			Log.i("TAG", "纬度：" + location.getLatitude());
			Log.i("TAG", "海拔：" + location.getAltitude());
		}

		@Override
		public void onStatusChanged(String s, int i, Bundle bundle) { // 定位服务状态改变
			// Only the three provider states are logged; any other status value falls through
			// without output.
			switch (i) {
			case LocationProvider.OUT_OF_SERVICE:
				Log.i("TAG", "当前GPS状态为服务区外状态");
				break;
			case LocationProvider.TEMPORARILY_UNAVAILABLE:
				Log.i("TAG", "当前GPS状态为暂停服务状态");
				break;
			case LocationProvider.AVAILABLE:
				Log.i("TAG", "当前GPS状态为可见状态");
				break;
			}
		}

		@Override
		public void onProviderEnabled(String s) {
			// 定位服务开启
			Location location = lm.getLastKnownLocation(s); // 根据指定的Provider获取最后一次的Location信息
			updateView(location); // 启动时获取到的经纬度信息
		}

		@Override
		public void onProviderDisabled(String s) {
			// Passing null makes updateView log nothing, and no other state is cleared.
			updateView(null); // 定位服务关闭
		}
	};

	/**
	 * 定位服务的监听器，它主要的作用是对定位状态的进行监听， 当定位状态改变时，能及时显示Gps卫星改变的情况
	 * 
	 */
	GpsStatus.Listener listener = new GpsStatus.Listener() {

		@Override
		public void onGpsStatusChanged(int event) {
			// GPS事件监听器定义接口
			switch (event) {
			case GpsStatus.GPS_EVENT_STARTED: // 开始定位
				Log.i("TAG", "定位启动");
				break;
			case GpsStatus.GPS_EVENT_STOPPED: // 停止定位
				Log.i("TAG", "定位结束");
				break;
			case GpsStatus.GPS_EVENT_SATELLITE_STATUS: // 改变Gps状态事件
				/**
				 * GpsStatus类，Gps卫星状态，这个类有方法获取系统搜索到的Gps卫星信息的
				 * 根据LocationManager.getGpsStatus(GpsStatus )方法得到系统发出的Gps卫星信息 然后加以处理
				 */
				GpsStatus gpsStatus = lm.getGpsStatus(null); // 取当前状态
				int maxSatellites = gpsStatus.getMaxSatellites();
				Iterator<GpsSatellite> iters = gpsStatus.getSatellites()
						.iterator();
				int count = 0;
				while (iters.hasNext() && count <= maxSatellites) {
					GpsSatellite s = iters.next();
					count++;
				}
				System.out.println("搜索到：" + count + "颗卫星");
				break;
			}
		}
	};

	/**
	 * 创建一个Service服务连接器 主要用于对UpdateService服务的操作
	 * 
	 */
	ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only the flag is cleared; binder keeps its last value, so onDestroy can still ask it
			// whether the download was cancelled.
			isBinded = false;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast requires UpdateService to hand back a DownloadBinder from the same process;
			// because start() follows at once, binding is what actually begins the download.
			binder = (UpdateService.DownloadBinder) service; // 服务开启
			System.out.println("服务启动!!!");
			isBinded = true;
			// 开始下载更新
			binder.start();
		}
	};

	/**
	 * 开启程序更新线程，
	 */
	Runnable versitionRun = new Runnable() {
		@Override
		public void run() {
			// 向服务器请求版本信息，如果为null就没取到
			versionResult = ServiceInterface.HttpGetVersion();
			Log.i("wtf", "versionResult:" + versionResult + " , versionCode:"
					+ versionCode);
			// Example: server "12" with versionCode 11 gives 12 > 11, so the update text is
			// fetched; a reply of "11" ends the run with no message.
			if (versionResult != null
					&& Integer.parseInt(versionResult) > versionCode) {
				Log.i("tag", "serviceversion:" + versionResult);
				// 从服务器取得更新信息，如果为null就没取到
				upDataResult = ServiceInterface.HttpGetNewsContentData("1118",
						"252");
				if (upDataResult != null && !upDataResult.equals("error")) {
					handler.sendEmptyMessage(1);
				} else {
					handler.sendEmptyMessage(0);
				}
			}
		}
	};
	/**
	 * 消息处理器，用来处理版本更新对话框是否显示 0：显示网络连接错误 1：显示版本更新框，告诉用户有更新，显示更新内容
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The Handler is created while the activity is constructed, so its messages are
			// handled on the main thread and may touch views.
			switch (msg.what) {
			case 0:
				Tools.makeText(MainActivity.this, "网络连接错误");
				break;
			case 1:
				try {
					// The reply must hold code == "success" and result.content.newstext. That text
					// is rendered as HTML in the update box, which is shown only then.
					JSONObject obj = new JSONObject(upDataResult);
					if (obj.getString("code").equals("success")) {
						JSONObject getContent = obj.getJSONObject("result")
								.getJSONObject("content");
						text = getContent.getString("newstext");
						upDateText.setText(Html.fromHtml(text));
						upDateLayout.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					// A malformed reply is only logged, and the update box stays hidden.
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 返回按钮退出键，使用的是一个延时（2秒）退出程序功能。
	 */
	private long exitTime = 0;

	// 入口函数
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Written on every creation; commit() writes synchronously before the rest of setup runs.
		shared = this.getSharedPreferences("vfilmLaunch", Context.MODE_PRIVATE);
		Editor editor = shared.edit();
		editor.putBoolean("isFirst", false);
		editor.commit();

		// 获取程序各界面及调用功能
		getMainView();

	}

	private void getMainView() {
		// Static flag on the application class, set before any screen content is built.
		MyApplication.isLaunch = true; // 设置第一次进入

		getwifi(); // 检测当前网络类型

		// 实例化最底一排界面，并用Fragment布局方式显示
		setFragmentIndicator(); // 程序界面显示控制
		// init must run before clickBtn, before the update-button handler that uses app, and
		// before setCurBtnImg, which also needs the fragments array filled by setFragmentIndicator
		// just above.
		init(); // 获取各个控件
		upDate(); // 版本更新获取
		clickBtn(); // 各控件接口添加
		setCurBtnImg(0); // 默认显示第一个界面
		// The download thread gets its context before it is started, so the order of these two
		// calls matters.
		DownloadVideoData.setContext(this); // 设置下载线程的上下文
		DownloadVideoData.startThread(); // 启动离线下载后台线程
	}

	/**
	 * 获取定位服务的上下文环境，
	 * 1、判断GPS是否开启，提示用户开启
	 * 2、获取定位的标准规则（安卓定位服务需要分析一个定位规则）
	 * 3、获取最后一次的定位信息，用于显示地理位置
	 * 4、监听定位状态的改变
	 * 5、监听定位的状态和卫星的状态{更加细节}
	 */
	private void getLocation() {
		// 定位服务管理者（用于获取定位上下文环境）
		lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// When GPS is off, the user is sent to the location settings and no listener is registered
		// in that branch.
		if (!lm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
			// 判断GPS是否正常启动
			Toast.makeText(this, "请开启GPS服务...", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			startActivityForResult(intent, 0); // 设置完成后返回到原来的界面
		} else {
			// Criteria类设置定位的规则
			String bestProvider = lm.getBestProvider(getCriteria(), true);
			// 获取GPS信息
			Location location = lm.getLastKnownLocation(bestProvider);
			updateView(location); // 通过GPS获取位置
			// 设置监听定位状态的变化
			lm.addGpsStatusListener(listener);
			// 设置每隔1秒获取一次位置信息
			lm.requestLocationUpdates(
					android.location.LocationManager.GPS_PROVIDER, 1000, 1,
					locationListener);
		}
	}

	/**
	 * 在日志中输出程序获取的GPS位置数据
	 * location纬度，经度
	 */
	private void updateView(Location location) {
		// Null locations (no fix, provider disabled) are silently ignored.
		if (location != null) {
			Log.i("TAG", "设备位置信息\n\n经度："
					+ String.valueOf(location.getLongitude()) + "\n纬度："
					+ String.valueOf(location.getLatitude()));
		}
	}

	/**
	 * 用来设置定位服务的规则，获取的信息越详细，则越消耗电量
	 * @return 高精度、低耗电、不要求速度、花费、方向和海拔的定位规则
	 */
	private Criteria getCriteria() {
		Criteria criteria = new Criteria();
		// getBestProvider matches enabled providers against these settings: fine accuracy, low
		// power, and no speed, cost, bearing or altitude requirements.
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setSpeedRequired(false);
		criteria.setCostAllowed(false);
		criteria.setBearingRequired(false);
		criteria.setAltitudeRequired(false);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		return criteria;
	}

	/**
	 * 用于检测当前的网络类型，
	 * 正在使用移动流量时提示用户去设置网络
	 * 
	 */
	private void getwifi() {
		// 获取网络类型
		MyApplication.getNetWorkType(this);
		// Any network type other than 0 or 4 triggers the toast and the dialog; for those two
		// values nothing is shown.
		if (MyApplication.mNetWorkType != 0
				&& MyApplication.mNetWorkType != 4) {
			Tools.makeText(this, "您当前正在使用2G或者3G流量");
			// 创建一个提示对话框
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setTitle("温馨提示");
			b.setMessage("您当前正在使用流量,建议在WiFi网络环境下打开,土豪请随意");
			b.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = null;
					// 判断手机系统的版本 即API大于10 就是3.0或以上版本
					if (Build.VERSION.SDK_INT > 10) {
						intent = new Intent(
								android.provider.Settings.ACTION_WIRELESS_SETTINGS);
					} else {
						// Older systems open the settings app's wireless screen by its explicit
						// component name instead.
						intent = new Intent();
						ComponentName component = new ComponentName(
								"com.android.settings",
								"com.android.settings.WirelessSettings");
						intent.setComponent(component);
						intent.setAction("android.intent.action.VIEW");
					}
					startActivity(intent);
				}
			});
			b.setNegativeButton("任性", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			// The dialog does not block; getMainView carries on building the screen behind it.
			b.create().show();
		}
	}

	private void init() {
		// Kept so the update button can set the download flag on the application object.
		app = (MyApplication) getApplication();

		/**
		 * 初始化程序用到的各个控件
		 * 
		 */
		ib_main_search = (Button) findViewById(R.id.ib_main_search); // 查询
		ib_main_history = (ImageButton) findViewById(R.id.ib_main_history); // 历史记录
		ib_main_download = (ImageButton) findViewById(R.id.ib_main_download); // 离线下载

		// Each array holds five entries, and index i in every array refers to the same tab,
		// layout_bottom i.
		layout_bottoms = new LinearLayout[5]; // 底部导航的五个选项
		iv_bottoms = new ImageView[5];
		tv_bottoms = new TextView[5];
		fragmentIds = new View[5];

		layout_bottoms[0] = (LinearLayout) findViewById(R.id.layout_bottom0);
		layout_bottoms[1] = (LinearLayout) findViewById(R.id.layout_bottom1);
		layout_bottoms[2] = (LinearLayout) findViewById(R.id.layout_bottom2);
		layout_bottoms[3] = (LinearLayout) findViewById(R.id.layout_bottom3);
		layout_bottoms[4] = (LinearLayout) findViewById(R.id.layout_bottom4);

		iv_bottoms[0] = (ImageView) findViewById(R.id.ivBottom0);
		iv_bottoms[1] = (ImageView) findViewById(R.id.ivBottom1);
		iv_bottoms[2] = (ImageView) findViewById(R.id.ivBottom2);
		iv_bottoms[3] = (ImageView) findViewById(R.id.ivBottom3);
		iv_bottoms[4] = (ImageView) findViewById(R.id.ivBottom4);

		tv_bottoms[0] = (TextView) findViewById(R.id.tvBottom0);
		tv_bottoms[1] = (TextView) findViewById(R.id.tvBottom1);
		tv_bottoms[2] = (TextView) findViewById(R.id.tvBottom2);
		tv_bottoms[3] = (TextView) findViewById(R.id.tvBottom3);
		tv_bottoms[4] = (TextView) findViewById(R.id.tvBottom4);

		fragmentIds[0] = findViewById(R.id.Fragment1);
		fragmentIds[1] = findViewById(R.id.Fragment2);
		fragmentIds[2] = findViewById(R.id.Fragment3);
		fragmentIds[3] = findViewById(R.id.Fragment4);
		fragmentIds[4] = findViewById(R.id.Fragment5);
	}

	/**
	 * 程序版本更新初始化，
	 * 调用一个更新线程，来实现版本更新功能
	 * 服务器版本号大于当前版本号时，显示版本更新框
	 * 
	 */
	private void upDate() {
		// 程序更新对话框绑定了一个点击事件
		upDateLayout = (RelativeLayout) findViewById(R.id.updateLayout);
		upDateText = (TextView) findViewById(R.id.updateText);
		upDateYes = (Button) findViewById(R.id.updateYes);
		upDateNo = (Button) findViewById(R.id.updateNo);
		getCurrentVersion(); // 获取当前程序的版本
		// 设置点击不更新的监听器

		upDateNo.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				upDateLayout.setVisibility(View.GONE);
			}
		});
		// 设置点击更新的监听器
		upDateYes.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent it = new Intent(MainActivity.this, UpdateService.class);
				// The download flag is set on the application before the service starts.
				app.setDownload(true);
				// startService comes before bindService, so the service keeps running after
				// unbinding; onDestroy stops it only if the binder reports cancellation.
				MainActivity.this.startService(it);
				bindService(it, conn, BIND_AUTO_CREATE); // 绑定启动
				upDateLayout.setVisibility(View.GONE);
				Tools.makeText(MainActivity.this, "开始下载");
			}
		});
		// 开启更新线程
		new Thread(versitionRun).start();
	}

	/**
	 * 获取当前程序的版本号
	 * 在检查是否需要更新的时候用到。
	 */
	public void getCurrentVersion() {
		// 获取packagemanager的实例
		try {
			// If the package is not found, the exception is only logged and versionCode and
			// versionName keep their defaults.
			PackageManager packageManager = getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			versionCode = packInfo.versionCode;
			versionName = packInfo.versionName;
			Log.i("tag", "versionCode:" + versionCode);
			Log.i("tag", "versionName:" + versionName);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void setFragmentIndicator() {
		/**
		 * 底部导航对应的5个界面，用fragments[]来统一管理
		 * 
		 */
		fragments = new Fragment[5];
		// Index 0 to 4 maps to Fragment1 to Fragment5, the same order as fragmentIds in init.
		fragments[0] = getSupportFragmentManager().findFragmentById(
				R.id.Fragment1);
		fragments[1] = getSupportFragmentManager().findFragmentById(
				R.id.Fragment2);
		fragments[2] = getSupportFragmentManager().findFragmentById(
				R.id.Fragment3);
		fragments[3] = getSupportFragmentManager().findFragmentById(
				R.id.Fragment4);
		fragments[4] = getSupportFragmentManager().findFragmentById(
				R.id.Fragment5);
		Log.d("0", "" + fragments[0]);
	}

	/**
	 * 控件添加事件 ，如果此控件被按下，那么就对应的界面执行相应的处理函数
	 * 
	 */
	private void clickBtn() {
		// One shared listener serves all eight views, and it tells them apart by view id.
		ib_main_search.setOnClickListener(click);
		ib_main_history.setOnClickListener(click);
		ib_main_download.setOnClickListener(click);

		layout_bottoms[0].setOnClickListener(click);
		layout_bottoms[1].setOnClickListener(click);
		layout_bottoms[2].setOnClickListener(click);
		layout_bottoms[3].setOnClickListener(click);
		layout_bottoms[4].setOnClickListener(click);
	}

	/**
	 * click事件实现代码，
	 */
	private OnClickListener click = new OnClickListener() {

		public void onClick(View v) {
			// Tab ids switch the visible tab; the three top buttons each start their own activity;
			// any other id is ignored.
			switch (v.getId()) {
			case R.id.layout_bottom0:
				setCurBtnImg(0);
				break;

			case R.id.layout_bottom1:
				setCurBtnImg(1);
				break;

			case R.id.layout_bottom2:
				setCurBtnImg(2);
				break;

			case R.id.layout_bottom3:
				setCurBtnImg(3);
				break;

			case R.id.layout_bottom4:
				setCurBtnImg(4);
				break;

			case R.id.ib_main_search:
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, Search.class);
				startActivity(intent);
				break;

			case R.id.ib_main_history:
				Intent intent1 = new Intent();
				intent1.setClass(MainActivity.this, History.class);
				startActivity(intent1);
				break;

			case R.id.ib_main_download:
				Intent intent2 = new Intent();
				intent2.setClass(MainActivity.this, DownloadActivity.class);
				startActivity(intent2);
				// 离线下载
				break;
			}
		}
	};

	/**
	 * 点击不同的控件 ，界面显示也对应地切换，
	 * iv_bottoms控制着图片，tv_bottoms控制着文字，fragmentIds和fragments控制着显示的界面
	 */
	public void setCurBtnImg(int index) {
		// index must be 0 to 4. Example: index 2 gives tab 2 tabbar_section_select and text color
		// 0XFF1381FC, gives the other four tabs their plain icon and 0XFF787878, and leaves only
		// fragmentIds[2] visible.
		switch (index) {
		case 0:
			iv_bottoms[0]
					.setBackgroundResource(R.drawable.tabbar_home_select);
			iv_bottoms[1].setBackgroundResource(R.drawable.tabbar_channel);
			iv_bottoms[2].setBackgroundResource(R.drawable.tabbar_section);
			iv_bottoms[3].setBackgroundResource(R.drawable.tabbar_mini);
			iv_bottoms[4].setBackgroundResource(R.drawable.tabbar_user);
			tv_bottoms[0].setTextColor(0XFF1381FC);
			tv_bottoms[1].setTextColor(0XFF787878);
			tv_bottoms[2].setTextColor(0XFF787878);
			tv_bottoms[3].setTextColor(0XFF787878);
			tv_bottoms[4].setTextColor(0XFF787878);
			fragmentIds[0].setVisibility(View.VISIBLE);
			fragmentIds[1].setVisibility(View.GONE);
			fragmentIds[2].setVisibility(View.GONE);
			fragmentIds[3].setVisibility(View.GONE);
			fragmentIds[4].setVisibility(View.GONE);
			break;
		case 1:
			iv_bottoms[0].setBackgroundResource(R.drawable.tabbar_home);
			iv_bottoms[1]
					.setBackgroundResource(R.drawable.tabbar_channel_select);
			iv_bottoms[2].setBackgroundResource(R.drawable.tabbar_section);
			iv_bottoms[3].setBackgroundResource(R.drawable.tabbar_mini);
			iv_bottoms[4].setBackgroundResource(R.drawable.tabbar_user);
			tv_bottoms[0].setTextColor(0XFF787878);
			tv_bottoms[1].setTextColor(0XFF1381FC);
			tv_bottoms[2].setTextColor(0XFF787878);
			tv_bottoms[3].setTextColor(0XFF787878);
			tv_bottoms[4].setTextColor(0XFF787878);
			fragmentIds[0].setVisibility(View.GONE);
			fragmentIds[1].setVisibility(View.VISIBLE);
			fragmentIds[2].setVisibility(View.GONE);
			fragmentIds[3].setVisibility(View.GONE);
			fragmentIds[4].setVisibility(View.GONE);
			break;
		case 2:
			iv_bottoms[0].setBackgroundResource(R.drawable.tabbar_home);
			iv_bottoms[1].setBackgroundResource(R.drawable.tabbar_channel);
			iv_bottoms[2]
					.setBackgroundResource(R.drawable.tabbar_section_select);
			iv_bottoms[3].setBackgroundResource(R.drawable.tabbar_mini);
			iv_bottoms[4].setBackgroundResource(R.drawable.tabbar_user);
			tv_bottoms[0].setTextColor(0XFF787878);
			tv_bottoms[1].setTextColor(0XFF787878);
			tv_bottoms[2].setTextColor(0XFF1381FC);
			tv_bottoms[3].setTextColor(0XFF787878);
			tv_bottoms[4].setTextColor(0XFF787878);
			fragmentIds[0].setVisibility(View.GONE);
			fragmentIds[1].setVisibility(View.GONE);
			fragmentIds[2].setVisibility(View.VISIBLE);
			fragmentIds[3].setVisibility(View.GONE);
			fragmentIds[4].setVisibility(View.GONE);
			break;
		case 3:
			iv_bottoms[0].setBackgroundResource(R.drawable.tabbar_home);
			iv_bottoms[1].setBackgroundResource(R.drawable.tabbar_channel);
			iv_bottoms[2].setBackgroundResource(R.drawable.tabbar_section);
			iv_bottoms[3].setBackgroundResource(R.drawable.tabbar_mini_select);
			iv_bottoms[4].setBackgroundResource(R.drawable.tabbar_user);
			tv_bottoms[0].setTextColor(0XFF787878);
			tv_bottoms[1].setTextColor(0XFF787878);
			tv_bottoms[2].setTextColor(0XFF787878);
			tv_bottoms[3].setTextColor(0XFF1381FC);
			tv_bottoms[4].setTextColor(0XFF787878);
			fragmentIds[0].setVisibility(View.GONE);
			fragmentIds[1].setVisibility(View.GONE);
			fragmentIds[2].setVisibility(View.GONE);
			fragmentIds[3].setVisibility(View.VISIBLE);
			fragmentIds[4].setVisibility(View.GONE);
			break;
		case 4:
			iv_bottoms[0].setBackgroundResource(R.drawable.tabbar_home);
			iv_bottoms[1].setBackgroundResource(R.drawable.tabbar_channel);
			iv_bottoms[2].setBackgroundResource(R.drawable.tabbar_section);
			iv_bottoms[3].setBackgroundResource(R.drawable.tabbar_mini);
			iv_bottoms[4].setBackgroundResource(R.drawable.tabbar_user_select);
			tv_bottoms[0].setTextColor(0XFF787878);
			tv_bottoms[1].setTextColor(0XFF787878);
			tv_bottoms[2].setTextColor(0XFF787878);
			tv_bottoms[3].setTextColor(0XFF787878);
			tv_bottoms[4].setTextColor(0XFF1381FC);
			fragmentIds[0].setVisibility(View.GONE);
			fragmentIds[1].setVisibility(View.GONE);
			fragmentIds[2].setVisibility(View.GONE);
			fragmentIds[3].setVisibility(View.GONE);
			fragmentIds[4].setVisibility(View.VISIBLE);
			break;

		}
		// Hides all five fragments and then shows the chosen one in a single transaction;
		// fragments[index] is read for any index, so a value outside 0 to 4 throws here.
		// commitAllowingStateLoss commits even after the activity state has been saved.
		getSupportFragmentManager().beginTransaction().hide(fragments[0])
				.hide(fragments[1]).hide(fragments[2]).hide(fragments[3])
				.hide(fragments[4]).show(fragments[index])
				.commitAllowingStateLoss();
	}

	/**
	 * 遍历删除某一文件夹下的所有文件和本身文件夹
	 * 如果file为文件，则直接删除
	 * 
	 */
	public static void RecursionDeleteFile(File file) {
		try {
			// A plain file is deleted and the method returns; the result of delete() is not
			// checked.
			if (file.isFile()) {
				file.delete();
				return;
			}
			if (file.isDirectory()) {
				File[] childFile = file.listFiles();
				// A null listing is treated the same as an empty directory, and the directory
				// itself is deleted.
				if (childFile == null || childFile.length == 0) {
					file.delete();
				} else {
					// Children are removed depth-first so the directory is empty before its own
					// delete; failures and any exceptions are ignored, and nothing is returned.
					for (File f : childFile) {
						RecursionDeleteFile(f);
					}
					file.delete();
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 删除某一文件夹下的所有文件和本身文件夹， 当文件夹下面为空的时候也删除
	 * 
	 * @param dir
	 *            将要删除的文件目录
	 * @return boolean Returns "true" if all deletions were successful. If a
	 *         deletion fails, the method stops attempting to delete and returns
	 *         "false".
	 */
	private static boolean deleteDir(File dir) {

		try {
			// Children are deleted depth-first; the first failed child stops the walk and returns
			// false, so siblings after it remain.
			if (dir.isDirectory()) {
				String[] children = dir.list();
				// 递归删除目录中的子目录下
				for (int i = 0; i < children.length; i++) {
					boolean success = deleteDir(new File(dir, children[i]));// 递归删除
					if (!success) {
						return false;

					}

				}
			}
			// 目录此时为空，可以删除
			return dir.delete();

		} catch (Exception e) {

		}

		// Reached only when an exception was caught, for example when list() returns null for an
		// unreadable directory.
		return false;

	}

	/**
	 * 重写主界面的返回键的功能 两秒内连续两次按返回键才会退出
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key-down of Back is handled, and it is consumed in both branches; other keys go
		// to super.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// exitTime starts at 0, so the first press always shows the toast. Example: a press at
			// 10000 ms sets exitTime; a press at 11500 ms (difference 1500) finishes the activity;
			// a press at 12500 ms (difference 2500) shows the toast again and resets the timer.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(MainActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT)
						.show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onStop() {
		super.onStop();
		System.out.println(" notification  onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unbinding is skipped if the service never connected or has already disconnected.
		if (isBinded) { // 如果服务已绑定，解绑
			System.out.println(" onDestroy   unbindservice");
			unbindService(conn);
		}
		// The service is stopped only when a binder exists and reports the download as cancelled;
		// otherwise stopService is not called.
		if (binder != null
				&& binder.isCanceled()) { // 如果下载取消，就停止掉Service
			System.out.println(" onDestroy  stopservice");
			Intent it = new Intent(MainActivity.this, UpdateService.class);
			stopService(it);
		}
		// 清空下载列表并停止离线下载线程
		DownloadVideoData.dling_videolist.clear();
		DownloadVideoData.dled_videolist.clear();
		// The static download lists are emptied and the offline thread is stopped before the
		// process ends.
		DownloadVideoData.stopThread();
		// Ends the whole process right after the teardown above.
		System.exit(0);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the StatService.onPause call in onPause so that each visible period of this
		// screen is reported.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {

		super.onPause();
		StatService.onPause(this);
	}

}
