/*
 * Holds the download queue (dling_videolist) and the finished list (dled_videolist) as static
 * state shared by all callers, keeps both as JSON under the preference key "dlinfo", and drives
 * one Download_Entry. setContext must run before anything that saves, loads or starts a download.
 * startThread restores the lists and starts a loop that once a second posts a check to the main
 * thread, and that check starts the queue head unless it is already started. Progress and
 * completion calls find a video by id, and completion moves it to the finished list and saves.
 * dl_index is set to 0 when a video is added or restored, 1 once it is started and 2 on
 * completion.
 */
package cn.com.mitano.vfilm.xh_zgwdy.downloadUtil;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.com.mitano.vfilm.xh_zgwdy.entity.Videos;
import cn.com.mitano.vfilm.xh_zgwdy.util.MyPreferenceUtil;
import cn.com.mitano.vfilm.xh_zgwdy.util.SDFileUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("DefaultLocale") public class DownloadVideoData {
	public static ArrayList<Videos> dling_videolist = new ArrayList<Videos>(); 
	public static ArrayList<Videos> dled_videolist = new ArrayList<Videos>();
	/**
	 * Created on the first call to setHandler or startDLVideo and then reused for every later
	 * start.
	 */
	static Download_Entry downloadUtil;
	static Context context;
	/**
	 * Id of the last video started; stopThread uses it to stop that download.
	 */
	static String cur_filmID;
	static SDFileUtils sdFileUtil;
	public static void setContext(Context c) {
		context = c;
		sdFileUtil = new SDFileUtils();
	}
	/**
	 * Creates the entry if needed, so a handler can be attached before any download starts; it
	 * uses context, so call setContext first.
	 */
	public static void setHandler(Handler h) {
		if (downloadUtil == null) {
			downloadUtil = new Download_Entry(context);
		}
		downloadUtil.setHandler(h);
	}
	
	/**
	 * Appends to the end of the queue with no duplicate check and saves at once.
	 */
	public static void addVideos(Videos videos) {
		videos.setDl_index(0);
		dling_videolist.add(videos);
		saveInfo();
	}
	
	/**
	 * Only the first queued video with a matching id is marked and started; an unknown id does
	 * nothing.
	 */
	public static void startDLVideo(String id) {
		for (int i = 0; i < dling_videolist.size(); i++) {
			Videos videos = dling_videolist.get(i);
			if (videos.getId().equals(id)) {
				videos.setDl_index(1);
				if (downloadUtil == null) {
					downloadUtil = new Download_Entry(context);
				}
				cur_filmID=videos.getId();
				Log.i("download", "video.getImage_cover:"+videos.getImage_cover());
				downloadUtil.start_download(videos.getDownload_url(), videos.getImage_cover(), videos.getId());
				break;
			}
		}	
	}
	
	/**
	 * Sizes are stored as formatted strings. Progress is not written to preferences.
	 */
	public static void setDLVideoProgress(String id, int pro, int fileSize, int dllen) {
		for (int i = 0; i < dling_videolist.size(); i++) {
			Videos videos = dling_videolist.get(i);
			if (videos.getId().equals(id)) {
				videos.setProgress(pro);
				videos.setFileSize(convertFileSize(fileSize));
				videos.setDlSize(convertFileSize(dllen));
				break;
			}
		}
	}
	/**
	 * saveInfo runs even when no queued video has the id.
	 */
	public static void completeVideos(String id, String videoPath, String img, int fileSize) {
		Log.i("tag", "DownloadVideoData completeVideos id ="+id);
		for (int i = 0; i < dling_videolist.size(); i++) {
			Videos videos = dling_videolist.get(i);
			if (videos.getId().equals(id)) {
				videos.setDl_index(2);
				videos.setSavePath(videoPath);
				videos.setImage_cover(img);
				videos.setFileSize(convertFileSize(fileSize));
				dled_videolist.add(videos);
				dling_videolist.remove(i);
				break;
			}
		}	
		saveInfo();
	}
	/**
	 * 512 gives "512 B", 1536 gives "1.5 KB", and 150 MiB gives f = 150, which is above 100, so
	 * "150 MB". String.format here uses the default locale, so the decimal separator can vary.
	 */
	public static String convertFileSize(long size) {
		long kb = 1024;
		long mb = kb * 1024;
		long gb = mb * 1024;
		if (size >= gb) {
			return String.format("%.1f GB", (float) size / gb);
		} else if (size >= mb) {
			float f = (float) size / mb;
			return String.format(f > 100 ? "%.0f MB" : "%.1f MB", f);
		} else if (size >= kb) {
			float f = (float) size / kb;
			return String.format(f > 100 ? "%.0f KB" : "%.1f KB", f);
		} else
			return String.format("%d B", size);
	}
	private static String getSubStr(String path, int count) {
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
	 * Stops the entry if it is on this id, then removes the video from the queue, or from the
	 * finished list if it is not queued. It deletes vfilm/video_film/ plus the first of the URL's
	 * last four segments plus ".mp4", e.g. "b.mp4" for the URL above. The lists are not saved
	 * afterwards.
	 */
	public static void deleteVideos(String id) {
		if (downloadUtil != null) {
			downloadUtil.stop_down(id);
		}
		boolean finded = false;
		for (int i = 0; i < dling_videolist.size(); i++) {
			Videos videos = dling_videolist.get(i);
			if (videos.getId().equals(id)) {
				String path = SDFileUtils.getSDCardRoot()+"vfilm/video_film/";
				Log.i("wtf", "DownloadVideoData-dling-path:"+path);
				String text = getSubStr(videos.getDownload_url(), 4);
				Log.i("download", "deleteVideos1-----text:"+text);
				String save_fileName = text
						.substring(0, text.indexOf("/"));
				dling_videolist.remove(i);
				SDFileUtils.RecursionDeleteFile(path+save_fileName+".mp4");
				finded = true;
				break;
			}
		}
		if (!finded) {
			for (int i = 0; i < dled_videolist.size(); i++) {
				Videos videos = dled_videolist.get(i);
				if (videos.getId().equals(id)) {
					String path = SDFileUtils.getSDCardRoot()+"vfilm/video_film/";
					Log.i("wtf", "DownloadVideoData-dled-path:"+path);
					String text = getSubStr(videos.getDownload_url(), 4);
					Log.i("download", "deleteVideos2-----text:"+text);
					String save_fileName = text
							.substring(0, text.indexOf("/"));
					dled_videolist.remove(i);
					SDFileUtils.RecursionDeleteFile(path+save_fileName+".mp4");
					break;
				}
			}
		}
	}
	static Thread thread;
	/**
	 * Read by the polling loop and by each check it posts, so clearing it also cancels checks
	 * already posted.
	 */
	static boolean flag;
	public static void startThread() {
		// Stops a running one first, so one thread polls; then restores the saved lists before
		// the polling thread begins to read them.
		stopThread();
		anasaveInfo();
		flag = true;
		thread = new Thread(new MyRunnable());
		thread.start();
	}
	/**
	 * Interrupting the thread cuts its one-second sleep short, so the loop ends at once instead of
	 * after the next tick.
	 */
	public static void stopThread() {
		if (downloadUtil != null && cur_filmID != null) {
			downloadUtil.stop_down(cur_filmID);
		}
		if (thread != null) {
			flag = false;
			thread.interrupt();
			thread = null;
		}
	}

	/**
	 * Both lists use the same keys. A failure is only printed, and the stored value is left as it
	 * was.
	 */
	public static void saveInfo() {
		try{
			JSONObject save_json = new JSONObject();
			JSONArray dling_array = new JSONArray();
			for (int i = 0; i < dling_videolist.size(); i++) {
				Videos videos = dling_videolist.get(i);
				JSONObject json = new JSONObject();
				json.put("dl_index", videos.getDl_index());
				json.put("film_url", videos.getDownload_url());
				json.put("film_id", videos.getId());
				json.put("film_name", videos.getName());
				json.put("film_path", videos.getSavePath());
				json.put("film_imgpath",videos.getImage_cover());
				json.put("film_size",videos.getFileSize());
				dling_array.put(json);
			}
			save_json.put("dling_array", dling_array);
			
			JSONArray dled_array = new JSONArray();
			for (int i = 0; i < dled_videolist.size(); i++) {
				Videos videos = dled_videolist.get(i);
				JSONObject json = new JSONObject();
				Log.i("qweqwe", "videos.getDl_index:"+videos.getDl_index());
				Log.i("qweqwe", "videos.getDownload_url:"+videos.getDownload_url());
				Log.i("qweqwe", "videos.getId:"+videos.getId());
				Log.i("qweqwe", "videos.getName:"+videos.getDl_index());
				Log.i("qweqwe", "videos.getSavePath:"+videos.getSavePath());
				Log.i("qweqwe", "videos.getImagePath:"+videos.getImage_cover());
				Log.i("qweqwe", "videos.getFileSize:"+videos.getFileSize());
				json.put("dl_index", videos.getDl_index());
				json.put("film_url", videos.getDownload_url());
				json.put("film_id", videos.getId());
				json.put("film_name", videos.getName());
				json.put("film_path", videos.getSavePath());
				json.put("film_imgpath",videos.getImage_cover());
				json.put("film_size",videos.getFileSize());
				Log.i("BBQ", "DownloadVideoData saveInfo json = "+json);
				dled_array.put(json);
			}
			save_json.put("dled_array", dled_array);
			
			MyPreferenceUtil pUtil = new MyPreferenceUtil(context);
			Log.i("BBQ", "DownloadVideoData saveInfo save_json = "+save_json.toString());
			pUtil.saveStringVlue("dlinfo", save_json.toString());
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Adds to the lists without clearing them, so each call appends every saved entry again.
	 */
	private static void anasaveInfo() {
		try {
			MyPreferenceUtil pUtil = new MyPreferenceUtil(context);
			String save_str=pUtil.getStringValue("dlinfo");
			Log.i("BBQ", "DownloadVideoData anasaveInfo save_str  = "+save_str);
			// With nothing saved, the lists stay as they were.
			if (save_str == null||save_str.equals("")) return;
			JSONObject save_json = new JSONObject(save_str);
			if (save_json.has("dling_array")) {
				JSONArray dling_array = save_json.getJSONArray("dling_array");
				for (int i = 0; i < dling_array.length(); i++) {
					Videos videos = new Videos();
					JSONObject json = dling_array.getJSONObject(i);
					// Missing keys fall back to optString's empty string.
					videos.setDl_index(0);// 恢复时没有在下载的
					videos.setDownload_url(json.optString("film_url"));
					videos.setId(json.optString("film_id"));
					videos.setName(json.optString("film_name"));
					videos.setImage_cover(json.optString("film_imgpath"));
					videos.setSavePath(json.optString("film_path"));
					videos.setFileSize(json.optString("film_size"));
					dling_videolist.add(videos);
				}
			}
			if (save_json.has("dled_array")) {
				JSONArray dled_array = save_json.getJSONArray("dled_array");
				for (int i = 0; i < dled_array.length(); i++) {
					Videos videos = new Videos();
					JSONObject json = dled_array.getJSONObject(i);
					// Finished entries keep their saved dl_index; a missing key gives optInt's 0.
					videos.setDl_index(json.optInt("dl_index"));
					videos.setDownload_url(json.optString("film_url"));
					videos.setId(json.optString("film_id"));
					videos.setName(json.optString("film_name"));
					videos.setImage_cover(json.optString("film_imgpath"));
					videos.setSavePath(json.optString("film_path"));
					videos.setFileSize(json.optString("film_size"));
					Log.i("qweqwe", "json.optInt(dl_index):"+json.optInt("dl_index"));
					Log.i("qweqwe", "json.optInt(film_url):"+json.optInt("film_url"));
					Log.i("qweqwe", "json.optInt(film_id):"+json.optInt("film_id"));
					Log.i("qweqwe", "json.optInt(film_name):"+json.optInt("film_name"));
					Log.i("qweqwe", "json.optInt(film_path):"+json.optInt("film_path"));
					Log.i("qweqwe", "json.optInt(film_imgpath):"+json.optInt("film_imgpath"));
					Log.i("qweqwe", "json.optInt(film_size):"+json.optInt("film_size"));
					dled_videolist.add(videos);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	static class MyRunnable implements Runnable {
		public void run() {
			while (flag) {
				// The screens change the lists on the main thread: the head is read and started there.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						if (flag && dling_videolist != null&&dling_videolist.size() != 0) {
							Videos vidoes = dling_videolist.get(0);
							// Only the head is checked, so after it completes and is removed, the
							// next video becomes the head and starts on a later tick.
							if (vidoes.getDl_index() != 1) {
								startDLVideo(vidoes.getId());
							}
						}
					}
				});
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// An interrupt, sent by stopThread, ends the loop.
					break;
				}
			}
		}
	}

}
