/*
 * Fetches update.apk from the app server on a background thread and, once the copy finishes, opens
 * the system installer on it. Clients bind, get the DownloadBinder and call start, which allows at
 * most one running download. The runnable streams the reply into vfilm/update.apk on the SD card
 * and sets canceled on any exception. Either way it clears the application's download flag and
 * stops the service.
 */
package cn.com.mitano.vfilm.xh_zgwdy.downloadUtil;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import cn.com.mitano.vfilm.xh_zgwdy.client.MyApplication;
import cn.com.mitano.vfilm.xh_zgwdy.http.ServiceInterface;
import cn.com.mitano.vfilm.xh_zgwdy.util.IoFileTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new version's package from the server to the SD card and offers it for
 * install. The screens bind to it and call DownloadBinder.start().
 */
public class UpdateService extends Service {
	/**
	 * Relative to the SD card root, as DoCreateFile resolves it. Each download rewrites this same
	 * file through a new FileOutputStream.
	 */
	private static final String APK_PATH = "vfilm/update.apk";
	private DownloadBinder binder = new DownloadBinder();
	private Thread thread;
	private boolean canceled;

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public class DownloadBinder extends Binder {
		/** Starts the download, unless one is already going. */
		public void start() {
			// A second start while the thread is alive does nothing, so repeated taps can't run
			// two downloads into one file.
			if (thread != null && thread.isAlive()) return;
			// Reset for the new run, so isCanceled reflects only the latest attempt.
			canceled = false;
			thread = new Thread(downloadRun);
			thread.start();
		}

		/** True when the last download stopped before the package was whole. */
		public boolean isCanceled() {
			return canceled;
		}
	}

	private Runnable downloadRun = new Runnable() {
		@Override
		public void run() {
			File apk = null;
			try {
				HttpURLConnection http = (HttpURLConnection) new URL(
						ServiceInterface.getServer() + "update.apk").openConnection();
				InputStream in = http.getInputStream();
				apk = new IoFileTools().DoCreateFile(APK_PATH);
				OutputStream out = new FileOutputStream(apk);
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				out.close();
				in.close();
			} catch (Exception e) {
				Log.e("UpdateService", "download: " + e);
				canceled = true;
			}
			((MyApplication) getApplication()).setDownload(false);
			if (!canceled) {
				Intent install = new Intent(Intent.ACTION_VIEW);
				// Reached only when no exception occurred, so apk was created and fully written.
				install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
				install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(install);
			}
			// Ends the started state after each run; a client still bound keeps the service alive
			// until it unbinds.
			stopSelf();
		}
	};
}
