/*
 * Settings screen that measures and clears the external-storage vfilm folder, opens the share,
 * intro and about screens, and offers an app update. onCreate calls init, which wires the row
 * listeners, shows the folder size and calls upDate, which reads the installed version code. init
 * then starts versitionRun on a worker thread; it compares that code with the server's and posts
 * to handler, which stores the update text and sets hasNewVersion. Tapping the version row then
 * shows the update panel, and its yes button starts and binds UpdateService, whose binder begins
 * the download once connected.
 */
package cn.com.mitano.vfilm.xh_zgwdy.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.mitano.vfilm.xh_zgwdy.downloadUtil.UpdateService;
import cn.com.mitano.vfilm.xh_zgwdy.http.ServiceInterface;
import cn.com.mitano.vfilm.xh_zgwdy.util.DataCleanManager;
import cn.com.mitano.vfilm.xh_zgwdy.util.IoFileTools;
import cn.com.mitano.vfilm.xh_zgwdy.util.Tools;

import com.baidu.mobstat.StatService;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class Settings extends Activity implements View.OnClickListener {
	private ImageView back;
	private LinearLayout layout_cache;
	private RelativeLayout layout_version;
	private RelativeLayout layout_share;
	private RelativeLayout layout_about;
	private IoFileTools ioFileTools;
	private TextView tvCacheSize;
	/**
	 * Root of the cache folder, built by getLocationDataSize and later handed to MyAsncTask, so
	 * the clear dialog depends on init having run first.
	 */
	private String path;

	private RelativeLayout layout_newer;
	private TextView tvDetection;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		init();
	}

	private void init() {
		layout_cache = (LinearLayout) findViewById(R.id.layout_cache);
		layout_version = (RelativeLayout) findViewById(R.id.layout_version);
		layout_share = (RelativeLayout) findViewById(R.id.layout_share);
		layout_about = (RelativeLayout) findViewById(R.id.layout_about);
		layout_newer = (RelativeLayout) findViewById(R.id.layout_newer);

		tvDetection = (TextView) findViewById(R.id.tvDetection);

		tvCacheSize = (TextView) findViewById(R.id.tv_cache_size);
		back = (ImageView) findViewById(R.id.back);
		layout_cache.setOnClickListener(this);
		layout_version.setOnClickListener(this);
		layout_share.setOnClickListener(this);
		layout_about.setOnClickListener(this);
		layout_newer.setOnClickListener(this);
		back.setOnClickListener(this);
		getLocationDataSize();

		// Must run before the thread starts, because getCurrentVersion fills versionCode, which
		// versitionRun compares against the server value.
		upDate();
		new Thread(versitionRun).start();

	}

	/**
	 * 获取本地数据大小
	 */
	private void getLocationDataSize() {
		ioFileTools = new IoFileTools();
		// path is assigned before the try, so it is still set for the clear task even if measuring
		// the folder throws.
		path = ioFileTools.GetSDCard() + "/vfilm";
		File file = new File(path);
		try {
			long size = DataCleanManager.getFolderSize(file);
			Log.i("wtf", "size = " + size);
			String size_str = DataCleanManager.getFormatSize(size);
			tvCacheSize.setText(size_str);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.layout_cache:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("确定要清除缓存吗?");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					new MyAsncTask(path).execute();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
			break;
		case R.id.layout_version:
			// hasNewVersion and text are only set together in handler case 1, so text is non-null
			// whenever this branch runs; before the check finishes the user is told the app is
			// current.
			if (hasNewVersion) {
				upDateText.setText(Html.fromHtml(text));
				upDateLayout.setVisibility(View.VISIBLE);
			} else {
				Toast.makeText(this, "现在已经是最新版本", Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.layout_share:
			Intent intent = new Intent(this, ShareActivity.class);
			startActivity(intent);
			break;
		case R.id.layout_newer:
			Intent intentNewer = new Intent(this, FirstLogin_Activity.class);
			startActivity(intentNewer);
			break;
		case R.id.layout_about:
			Intent intentAbout = new Intent(this, AboutActivity.class);
			startActivity(intentAbout);
			break;
		default:
			break;
		}
	}

	/**
	 * doInBackground returns true even when deleteFolderFile throws, so onPostExecute always shows
	 * the success toast and the reset label.
	 */
	class MyAsncTask extends AsyncTask {
		String path;

		private MyAsncTask(String path) {
			this.path = path;
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			try {
				DataCleanManager.deleteFolderFile(path + "", true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);

			if ((Boolean) result) {
				Toast.makeText(Settings.this, "删除缓存成功", Toast.LENGTH_SHORT).show();
				// The label is set to a fixed value rather than re-measured with getFolderSize.
				tvCacheSize.setText("0KB");
			}
		}

	}

	/********************** 更新用数据 **********************/
	private MyApplication app;
	private RelativeLayout upDateLayout;

	private TextView upDateText;

	private Button upDateYes;

	private Button upDateNo;

	private UpdateService.DownloadBinder binder;

	private boolean isBinded;

	/**
	 * Update description from the server's newstext field, rendered as HTML in upDateText.
	 */
	private String text;

	private int versionCode;

	private String versionResult;

	private String versionName;

	private String upDataResult;

	/**
	 * Stays false unless the server version is higher and the content request returns code
	 * "success".
	 */
	private boolean hasNewVersion;

	private void upDate() {
		app = (MyApplication) getApplication();
		upDateLayout = (RelativeLayout) findViewById(R.id.updateLayout);
		upDateText = (TextView) findViewById(R.id.updateText);
		upDateYes = (Button) findViewById(R.id.updateYes);
		upDateNo = (Button) findViewById(R.id.updateNo);

		getCurrentVersion();
		upDateNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				upDateLayout.setVisibility(View.GONE);
			}
		});
		upDateYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(Settings.this, UpdateService.class);
				app.setDownload(true);
				// Starting the service before binding keeps the download alive after this activity
				// unbinds or finishes. The binding is only a way to reach the binder; onDestroy
				// unbinds it.
				startService(intent);
				// The bind result is kept so onDestroy only unbinds a connection that was actually
				// made.
				isBinded = bindService(intent, conn, Context.BIND_AUTO_CREATE);
				upDateLayout.setVisibility(View.GONE);
				Tools.makeText(Settings.this, "开始下载");
				// Hides the new-version indicator that handler case 1 made visible.
				tvDetection.setVisibility(View.GONE);
			}
		});
	}

	ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// binder.start is called on every connection, so each time the service is bound the
			// download is started through it.
			binder = (UpdateService.DownloadBinder) service;
			System.out.println("服务启动!!!");
			binder.start(); // 開始下載
		}
	};

	/**
	 * If the package lookup fails, versionCode keeps its default of 0, so any positive server
	 * version counts as newer.
	 */
	public void getCurrentVersion() {
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionCode = info.versionCode;
			versionName = info.versionName;
			Log.i("tag", "versionCode:" + versionCode);
			Log.i("tag", "versionName:" + versionName);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	/*
	 * 获取最新版本號
	 */
	Runnable versitionRun = new Runnable() {

		@Override
		public void run() {
			versionResult = ServiceInterface.HttpGetVersion();
			Log.i("wtf", "versionResult:" + versionResult + " , versionCode:" + versionCode);
			// For example, server "5" against installed 4 fetches the update content; "4" or
			// lower, or a null reply, sends no message at all, so no error toast is shown.
			if (versionResult != null && Integer.parseInt(versionResult) > versionCode) {
				upDataResult = ServiceInterface.HttpGetNewsContentData("1118", "252");
				// A null reply and the literal "error" are both treated as failure and reported
				// through message 0.
				if (upDataResult != null && !upDataResult.equals("error")) {
					handler.sendEmptyMessage(1);
				} else {
					handler.sendEmptyMessage(0);
				}
			}
		}

	};

	/**
	 * Created during activity construction on the main thread, so handleMessage runs on the UI
	 * thread and may touch views; it reads upDataResult, which the worker thread writes before
	 * sending message 1.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Tools.makeText(Settings.this, "网络连接错误");
				break;
			case 1:
				try {
					// Expects an object whose code is "success" with result.content.newstext; any
					// other code leaves the state unchanged, and parse failures are only logged.
					JSONObject obj = new JSONObject(upDataResult);
					String code = obj.getString("code");
					if (code.equals("success")) {
						JSONObject getContent = obj.getJSONObject("result").getJSONObject("content");
						text = getContent.getString("newstext");
						hasNewVersion = true;
						tvDetection.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			}
		};
	};

	@Override
	public void onResume() {
		super.onResume();
		// StatService.onResume here and StatService.onPause below are paired so the statistics
		// service can time the visit to this page.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isBinded) { // 如果服务已绑定，解绑
			unbindService(conn);
		}
	}

}
