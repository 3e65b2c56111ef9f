/*
 * Runs one multi-part HTTP download and keeps its progress resumable. init sizes the file from
 * Content-Length, reloads the recorded part ranges from DownLoad_DB or splits the length evenly,
 * and builds one DownloadThread per part; download then starts the incomplete ones. Each thread
 * reports through threadEvent. onThreadMessage, synchronized with download and stop, writes each
 * chunk at its offset, tallies bytes, saves progress at each new whole percent and reports to the
 * caller's Event. init must return -1 before download is called.
 */
package cn.com.mitano.vfilm.xh_zgwdy.downloadUtil;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads one address into saveDir + fileName + ".mp4" in ranged parts, one DownloadThread each.
 * The parts' progress is kept in DownLoad_DB under the address, so a stopped download goes on from
 * its recorded parts. The Event given to init gets Bundles with int "type": 1 progress and 3 done
 * (both with "fileSize" and "downloadSize"), 2 error.
 */
public class Download {
	private static final int TIMEOUT = 20000;
	private String downUrl;
	private URL url;
	private RandomAccessFile saveFile;
	private Event event;
	private DownLoad_DB db;
	private DownloadThread[] threads;
	/**
	 * Bytes done per part, indexed like threads. They are saved with each part's range, so a later
	 * init resumes from them.
	 */
	private int[] downLengths;
	private int fileSize;
	private int downloadSize;
	/**
	 * Parts completed, including those already whole at start. When this reaches threads.length
	 * the download ends.
	 */
	private int finished;
	/**
	 * The last whole percent reported. Starting at -1 makes the first chunk always report, even at
	 * 0%.
	 */
	private int percent = -1;
	/**
	 * Set by stop and done. Once it is set, download and onThreadMessage do nothing and stop
	 * returns at once.
	 */
	private boolean stopped;

	/**
	 * Returns -1 when ready to download; 0 for a bad address, 1 when the size can't be had, 2 when
	 * the file can't be opened.
	 */
	public int init(String downUrl, String saveDir, String fileName, Event ev,
			int threadNum, Context context) {
		this.downUrl = downUrl;
		event = ev;
		db = new DownLoad_DB(context);
		try {
			url = new URL(downUrl);
		} catch (IOException e) {
			return 0;
		}
		try {
			HttpURLConnection http = (HttpURLConnection) url.openConnection();
			http.setConnectTimeout(TIMEOUT);
			// getContentLength gives -1 when the server sends no length, and the check below turns
			// that into code 1.
			fileSize = http.getContentLength();
			http.disconnect();
		} catch (IOException e) {
			Log.e("download", "init: " + e);
			return 1;
		}
		if (fileSize <= 0) {
			return 1;
		}
		// ".mp4" is always appended, so fileName is given without an extension.
		File file = new File(saveDir, fileName + ".mp4");
		// Recorded parts count only while their file is still there.
		Map<Integer, Integer[]> data = file.exists() && db.isExist(downUrl, fileSize)
				? db.getData(downUrl) : new HashMap<Integer, Integer[]>();
		try {
			saveFile = new RandomAccessFile(file, "rw");
			// Presizing to the full length lets each part seek to its own range and write there in
			// any order.
			saveFile.setLength(fileSize);
		} catch (IOException e) {
			Log.e("download", "init: " + e);
			return 2;
		}
		if (data.size() == 0) {
			// An even split, with the last part taking the remainder. Example: fileSize 1000 over
			// 3 threads gives blocks of 333, so the parts start at 0, 333 and 666 with lengths
			// 333, 333 and 334. threadNum must be positive, since 0 divides by zero.
			int block = fileSize / threadNum;
			for (int i = 0; i < threadNum; i++) {
				int len = i == threadNum - 1 ? fileSize - i * block : block;
				data.put(i, new Integer[] { i, i * block, len, 0 });
			}
		}
		threads = new DownloadThread[data.size()];
		downLengths = new int[data.size()];
		for (int i = 0; i < threads.length; i++) {
			// {threadid, startPos, length, downlength}
			Integer[] d = data.get(i);
			// Parts are looked up by keys 0..size-1, the keys that both the fresh split and
			// saveProgress write.
			threads[i] = new DownloadThread(threadEvent, url, d[1], d[2], d[3], d[0]);
			downLengths[i] = d[3];
			downloadSize += d[3];
		}
		// Records the chosen ranges at once, so a stop before any chunk arrives still leaves a
		// resumable entry.
		saveProgress();
		return -1;
	}

	/** Starts the parts not yet complete; returns at once. */
	public synchronized void download() throws Exception {
		if (stopped) return;
		for (DownloadThread t : threads) {
			// A part whose downlength already equals its length counts as finished without its
			// thread being started.
			if (t.getDownLength() < t.getLength()) {
				t.start();
			} else {
				finished++;
			}
		}
		// When every recorded part was already complete, the download ends here with no network
		// traffic.
		if (finished == threads.length) {
			done();
		}
	}

	/**
	 * Stops every part. Their progress stays recorded so the download can go on later, unless
	 * clear is true.
	 */
	public synchronized void stop(boolean clear) {
		if (stopped) return;
		stopped = true;
		if (threads == null) return;
		for (DownloadThread t : threads) {
			// Clearing isRun asks each thread to stop. The threads are not joined, and any message
			// they send later is dropped by the stopped check.
			t.isRun = false;
		}
		if (clear) {
			// Removing the record makes the next init for this address split the file anew.
			db.delete(downUrl);
		} else {
			saveProgress();
		}
		closeFile();
	}

	/**
	 * Opens a request for the inclusive byte range from..to, as HTTP Range counts it; from 333 and
	 * to 665 ask for 333 bytes. Returns null when the connection can't be opened.
	 */
	public static HttpURLConnection createHttpURLConnection(URL url, int from, int to) {
		try {
			HttpURLConnection http = (HttpURLConnection) url.openConnection();
			http.setConnectTimeout(TIMEOUT);
			http.setReadTimeout(TIMEOUT);
			http.setRequestProperty("Range", "bytes=" + from + "-" + to);
			return http;
		} catch (IOException e) {
			Log.e("download", "connect: " + e);
			return null;
		}
	}

	/** DownloadThread's messages: 0 a chunk to write, 1 a part done, 2 a part failed. */
	private Event threadEvent = new Event() {
		@Override
		public void doMessage(Message msg) {
			onThreadMessage(msg);
		}
	};

	private synchronized void onThreadMessage(Message msg) {
		// Drops messages that arrive after stop, done or a failure, so a closed file is never
		// written.
		if (stopped) return;
		Bundle data = msg.getData();
		int id = data.getInt("threadid");
		if (msg.what == 0) {
			int offset = data.getInt("offset");
			try {
				// start is the absolute file offset the thread sent, and offset is the count of
				// valid bytes in buffer.
				saveFile.seek(data.getInt("start"));
				saveFile.write(data.getByteArray("buffer"), 0, offset);
			} catch (IOException e) {
				Log.e("download", "write: " + e);
				fail();
				return;
			}
			for (int i = 0; i < threads.length; i++) {
				// Messages carry the thread's id, not its array index, so the matching part is
				// searched for.
				if (threads[i].threadId == id) downLengths[i] += offset;
			}
			downloadSize += offset;
			// Widened to long so that downloadSize * 100 can't overflow int for files over about
			// 21 MB. Example: 5,000,000 of 20,000,000 bytes gives 25.
			int p = (int) ((long) downloadSize * 100 / fileSize);
			// Progress is saved and reported only when the whole percent changes, so about 101
			// times per download rather than once per chunk.
			if (p != percent) {
				percent = p;
				saveProgress();
				send(1);
			}
		} else if (msg.what == 1) {
			// Each done message counts once; the whole download completes when the count reaches
			// the number of parts.
			finished++;
			if (finished == threads.length) {
				done();
			}
		} else if (msg.what == 2) {
			fail();
		}
	}

	private void done() {
		// stopped is set first, so any late thread message does nothing before the file closes and
		// the record is removed.
		stopped = true;
		closeFile();
		db.delete(downUrl);
		send(3);
	}

	private void fail() {
		// Keeps the recorded progress, so after an error the same address can resume from where
		// its parts stopped.
		stop(false);
		send(2);
	}

	/**
	 * Rewrites the record for downUrl from each thread's fixed range and the running byte counts.
	 */
	private void saveProgress() {
		Map<Integer, Integer[]> map = new HashMap<Integer, Integer[]>();
		for (int i = 0; i < threads.length; i++) {
			DownloadThread t = threads[i];
			map.put(i, new Integer[] { t.threadId, t.getStartPos(), t.getLength(), downLengths[i] });
		}
		db.save(downUrl, threads.length, fileSize, map);
	}

	private void closeFile() {
		try {
			saveFile.close();
		} catch (IOException e) {
			Log.e("download", "close: " + e);
		}
	}

	/**
	 * Every report carries the current totals, so a listener can show the size and bytes done for
	 * progress, done and error alike.
	 */
	private void send(int type) {
		Message msg = new Message();
		msg.getData().putInt("type", type);
		msg.getData().putInt("fileSize", fileSize);
		msg.getData().putInt("downloadSize", downloadSize);
		event.doMessage(msg);
	}
}
