/*
 * A settings screen that shows how much space the "vfilm" folder on external storage takes, and
 * clears it after the user confirms. At startup it reads the installed version code, then asks the
 * server for its version on a worker thread. If the server's version is newer and the update notes
 * load, it hands them to the UI thread through handler. Tapping the version row then shows the
 * update panel. Accepting starts and binds UpdateService, whose binder begins the download once
 * connected, and onDestroy unbinds it.
 */
package cn.com.mitano.vfilm.xh_zgwdy.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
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

public class UserSettings extends Activity implements View.OnClickListener {
	private RelativeLayout layout_version;
	private RelativeLayout layout_share;
	private RelativeLayout layout_about;
	private RelativeLayout layout_newer;
	private LinearLayout layout_cache;
	private RelativeLayout upDateLayout;
	/**
	 * Becomes true only in handler case 1, after the notes JSON parses with code "success"; until
	 * then the version row just shows the up-to-date toast.
	 */
	private boolean hasNewVersion = false;
	private String versionResult;
	private String upDataResult;
	private String text; // 版本更新内容
	private TextView tvDetection; // 检测标签
	private ImageView back;
	private TextView upDateText;
	private TextView tvCacheSize;
	private Button upDateYes;
	private Button upDateNo;
	private String versionName;
	/**
	 * Filled by getCurrentVersion before the version thread starts; stays 0 if the package lookup
	 * fails, so any positive server version then counts as newer.
	 */
	private int versionCode;
	private UpdateService.DownloadBinder binder;
	/**
	 * Holds bindService's result so onDestroy unbinds only a connection that was actually made.
	 */
	private boolean isBinded;
	private MyApplication app;
	/**
	 * Set once in getLocationDataSize and reused by the clear-cache task, so the size shown and
	 * the folder deleted are the same path.
	 */
	private String path;
	private IoFileTools ioFileTools;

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
		// Order matters: upDate reads versionCode through getCurrentVersion, and only then does
		// the thread compare the server version against it.
		getLocationDataSize();
		upDate();
		new Thread(versitionRun).start();
	}

	private void getLocationDataSize() {
		ioFileTools = new IoFileTools();
		// The cache folder is the SD card root plus "/vfilm", for example a root of "/sdcard"
		// gives "/sdcard/vfilm".
		path = ioFileTools.GetSDCard() + "/vfilm";
		File file = new File(path);
		try {
			long size = DataCleanManager.getFolderSize(file);

			Log.i("wtf", "size = " + size);
			// If sizing or formatting throws, the exception is only printed and the label keeps
			// its layout text.
			String size_str = DataCleanManager.getFormatSize(size);
			tvCacheSize.setText(size_str);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.layout_cache:
			AlertDialog.Builder b = new AlertDialog.Builder(UserSettings.this);
			b.setTitle("提示");
			b.setMessage("确定要清除缓存吗?");
			b.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							// Deletion runs in MyAsncTask so the file walk stays off the UI
							// thread.
							new MyAsncTask(path).execute();
						}
					});
			b.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					});
			b.create().show();
			break;
		case R.id.layout_version:

			if (hasNewVersion) {
				// The notes come from the server's "newstext" field and are rendered as HTML.
				upDateText.setText(Html.fromHtml(text));
				upDateLayout.setVisibility(View.VISIBLE);
			} else {
				Toast.makeText(UserSettings.this, "现在已经是最新版本",
						Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.layout_share:

			intent = new Intent(UserSettings.this, ShareActivity.class);
			startActivity(intent);

			break;
		case R.id.layout_newer:
			intent = new Intent(UserSettings.this, FirstLogin_Activity.class);
			startActivity(intent);

			break;
		case R.id.layout_about:
			intent = new Intent(UserSettings.this, AboutActivity.class);
			startActivity(intent);

			break;
		}
	}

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
				Intent it = new Intent(UserSettings.this, UpdateService.class);
				// The application flag is set before the service starts, so it is in place when
				// UpdateService runs.
				app.setDownload(true);
				startService(it);
				// Binding is what delivers the binder to conn, where the download is started.
				// startService keeps the service running beyond this binding, which onDestroy
				// unbinds.
				isBinded = bindService(it, conn, BIND_AUTO_CREATE);
				upDateLayout.setVisibility(View.GONE);
				Tools.makeText(UserSettings.this, "开始下载");
				tvDetection.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * The bound IBinder is cast to UpdateService.DownloadBinder, and start() runs on every
	 * connection.
	 */
	ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
		}

		@Override
		public void onServiceConnected(ComponentName arg0, IBinder arg1) {
			binder = (UpdateService.DownloadBinder) arg1;
			System.out.println("服务启动!!!");
			binder.start();
		}
	};

	/**
	 * Runs on a worker thread, so the network calls don't block the UI. Example: installed
	 * versionCode 5 and server "6" fetch the notes, while a server "5" or null sends no message
	 * and leaves the screen unchanged.
	 */
	Runnable versitionRun = new Runnable() {
		@Override
		public void run() {
			versionResult = ServiceInterface.HttpGetVersion();
			Log.i("wtf", "versionResult:" + versionResult + " , versionCode:"
					+ versionCode);
			if (versionResult != null
					&& Integer.parseInt(versionResult) > versionCode) {
				// Both arguments are fixed, so the same item is always requested as the update
				// notes.
				upDataResult = ServiceInterface.HttpGetNewsContentData("1118",
						"252");
				// Null or the literal "error" counts as a failed request and shows the network
				// error toast through message 0.
				if (upDataResult != null && !upDataResult.equals("error")) {
					handler.sendEmptyMessage(1);
				} else {
					handler.sendEmptyMessage(0);
				}
			}
		}
	};

	public void getCurrentVersion() {
		PackageInfo info;
		try {
			info = getPackageManager()
					.getPackageInfo(this.getPackageName(), 0);
			versionCode = info.versionCode;
			versionName = info.versionName;
			Log.i("tag", "versionCode:" + versionCode);
			Log.i("tag", "versionName:" + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created on the main thread, so handleMessage runs on the UI thread. It reads upDataResult,
	 * which the worker writes before sending message 1.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Tools.makeText(UserSettings.this, "网络连接错误");
				break;
			case 1:
				try {
					JSONObject obj = new JSONObject(upDataResult);
					// Expects {"code":"success","result":{"content":{"newstext":...}}}. Any other
					// code changes nothing, and a malformed body is only printed.
					if (obj.getString("code").equals("success")) {
						JSONObject getContent = obj.getJSONObject("result")
								.getJSONObject("content");
						text = getContent.getString("newstext");
						hasNewVersion = true;
						tvDetection.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			}
		}
	};



	/**
	 * Raw AsyncTask that deletes the cache folder in the background. Delete exceptions are only
	 * printed and doInBackground returns true either way, so onPostExecute always shows the
	 * success toast and sets the label to "0KB".
	 */
	class MyAsncTask extends AsyncTask {

		String path;

		private MyAsncTask(String path) {
			this.path = path;
		}

		@Override
		protected Boolean doInBackground(Object... arg0) {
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
				Toast.makeText(UserSettings.this, "删除缓存成功",
						Toast.LENGTH_SHORT).show();
				tvCacheSize.setText("0KB");
			}
		}
	}

	/**
	 * Pairs with onPause so the Baidu StatService can track time spent on this page.
	 */
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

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
