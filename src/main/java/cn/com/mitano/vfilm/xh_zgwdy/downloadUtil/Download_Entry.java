package cn.com.mitano.vfilm.xh_zgwdy.downloadUtil;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import cn.com.mitano.vfilm.xh_zgwdy.util.SDFileUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Tracks a single download at a time. Each start_download overwrites film_id, download_url and
 * imgUrl.
 */
public class Download_Entry {
	Download download;
	String download_url;
	public String saveFilePath;
	public static final String DownloadSavePath = "vfilm/video_film/";
	Handler handler;
	Context context;
	public int threadNum = 3;
	public String film_id;
	String imgUrl;
	public Download_Entry(Context c) {
		context = c;
	}

	public void setHandler(Handler h) {
		handler = h;
	}

	@SuppressLint("SdCardPath")
	public void start_download(String url,String img_url,String f_id) {
		film_id = f_id;
		download_url = url;
		imgUrl = img_url;
		new SDFileUtils();
		// Saves to the SD card when it is usable, otherwise under the app's internal files path.
		if (SDFileUtils.CanUseSDCard()) {
			saveFilePath = SDFileUtils.getSDCardRoot() + DownloadSavePath;
			SDFileUtils.createSDDir(saveFilePath);
		} else {
			saveFilePath = "/data/data/cn.com.mitano.vfilm.xh_zgwdy.client/files/"
					+ DownloadSavePath;
		}
		// Made here, so stop_down can stop it before the thread begins; the thread runs it, so
		// start_download returns at once.
		download = new Download();
		new Thread(downloadRunable).start();
	}
	private String getSubStr(String path, int count) {
		String str = "";
		for (int i = 0; i < count; i++) {
			int lastFirst = path.lastIndexOf('/');
			String p2 = path.substring(lastFirst);
			str = p2 + str;
			path = path.substring(0, lastFirst);
		}
		return str.substring(1);
	}
	/**
	 * Adds the current film_id to every message before forwarding it to handler. With no handler,
	 * the message is dropped; completion bookkeeping is still posted to the main thread.
	 */
	private Event callbackEvent = new Event() {
		@Override
		public void doMessage(Message msg) {
			Bundle bundle = msg.getData();
			bundle.putString("film_id", film_id);
			int type = bundle.getInt("type");
			int fileSize = bundle.getInt("fileSize");
			msg.setData(bundle);
			// type 3: the whole film has been downloaded
			if (type == 3) {
				String text = getSubStr(download_url, 4);
				Log.i("download", "callbackEvent-----text:"+text);
				String save_fileName = text
						.substring(0, text.indexOf("/"));
				
				// The name the list adapters cache the cover under, e.g. "http://h/a.jpg" gives "/h/a.xml".
				String imgName = imgUrl.replace("http://", "/").replace(".jpg", ".xml");
				
				String videoFile = saveFilePath+save_fileName;
				// Collapses the doubled slash that appears if saveFilePath already ends with '/'.
				videoFile = videoFile.replace("//", "/");
				imgName = imgName.replace("//", "/");
				
				Log.i("download", "videoFile:"+videoFile);
				Log.i("download", "imgFile:"+imgName);
				
				final String done_id = film_id, done_file = videoFile, done_img = imgName;
				final int done_size = fileSize;
				// The screens read the lists on the main thread: change them there, before the message.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						DownloadVideoData.completeVideos(done_id, done_file, done_img, done_size);
					}
				});
			}
			if (handler != null)
				handler.sendMessage(msg);
		}
	};
	Runnable downloadRunable = new Runnable() {
		@Override
		public void run() {
			//此处的save_fileName应该是下载视频的名字
			String text = getSubStr(download_url, 4);
			Log.i("download", "downloadRunable-----text:"+text);
			String save_fileName = text
					.substring(0, text.indexOf("/"));
			
			int i = download.init(download_url, saveFilePath, save_fileName,
					callbackEvent, threadNum, context.getApplicationContext());
			// A negative init result means it is ready to download. Any other value is reported as
			// type 2 with that value as idx.
			if (i < 0) { 
				try {
					download.download();
				} catch (Exception e) {
					StringWriter sw = new StringWriter();
					PrintWriter pw = new PrintWriter(sw);
					e.printStackTrace(pw);
					Log.e("funtools", " sw ="+sw.toString());
					if (handler != null) {
						Message msg = new Message();
						msg.getData().putInt("type", 2);
						// A failure during download is reported as type 2 with idx 0.
						msg.getData().putInt("idx", 0);
						handler.sendMessage(msg);
					}
					e.printStackTrace();
				}
			} else {
				if (handler != null) {
					Message msg = new Message();
					msg.getData().putInt("type", 2);
					msg.getData().putInt("idx", i);
					handler.sendMessage(msg);
				}
			}
		}
	};
	public void stop_down(String f_id) {
		// Only the film currently tracked by this instance can be stopped. Other ids are ignored.
		if (f_id != null && f_id.equals(film_id)) {
			download.stop(false);
		}
	}
}
