/*
 * Robolectric tests that run the download code against the in-JVM StubServer and check its
 * messages, its part records in DownLoad_DB and the bytes left on the shadow external storage,
 * compared with what fetch reads straight from the server. setUp mounts the storage, starts the
 * server and resets DownloadVideoData. tearDown stops its thread and empties its static lists,
 * which would otherwise carry one test's queue into the next. The last two tests check SDFileUtils
 * writes on their own.
 */
package cn.com.mitano.vfilm.xh_zgwdy.downloadUtil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.com.mitano.vfilm.xh_zgwdy.client.Ui;
import cn.com.mitano.vfilm.xh_zgwdy.entity.Videos;
import cn.com.mitano.vfilm.xh_zgwdy.util.MyPreferenceUtil;
import cn.com.mitano.vfilm.xh_zgwdy.util.SDFileUtils;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	/**
	 * The base address from StubServer.start ends in "/", so paths are appended with no leading
	 * slash, as in the test of stopped downloads.
	 */
	private String server;
	private Context context;
	private File dir;

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		server = StubServer.start();
		context = RuntimeEnvironment.getApplication();
		// Downloaded films are expected here, each video as <id>.mp4 under <external
		// storage>/vfilm/video_film.
		dir = new File(Environment.getExternalStorageDirectory(), "vfilm/video_film");
		// DownloadVideoData keeps its state in static fields, which outlive one test, so it is
		// reset here and again in tearDown.
		DownloadVideoData.downloadUtil = null;
		DownloadVideoData.setContext(context);
	}

	@After
	public void tearDown() {
		// The thread is stopped before the lists are emptied, so the next test begins with no
		// worker and an empty queue.
		DownloadVideoData.stopThread();
		DownloadVideoData.dling_videolist.clear();
		DownloadVideoData.dled_videolist.clear();
		DownloadVideoData.downloadUtil = null;
	}

	/** Queued films, one of them saved while it was downloading, go on after the app is opened again. */
	@Test
	public void queuedFilmsAreDownloadedAfterTheAppOpensAgain() throws Exception {
		// Holds the film_ids of messages of type 3, the type this class treats as a finished
		// download.
		final List<String> done = new ArrayList<String>();
		// The handler is bound to the main looper, so handleMessage runs on the main thread and
		// not on the download thread.
		DownloadVideoData.setHandler(new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				if (msg.getData().getInt("type") == 3) done.add(msg.getData().getString("film_id"));
			}
		});
		Videos a = film("1001"), b = film("1002");
		DownloadVideoData.addVideos(a);
		a.setDl_index(1); // a is downloading when b is queued and the list saved
		DownloadVideoData.addVideos(b);
		DownloadVideoData.dling_videolist.clear(); // the app is closed ...
		DownloadVideoData.dled_videolist.clear();
		DownloadVideoData.startThread(); // ... and opened again
		Ui.waitFor("both films downloaded", () -> done.size() >= 2);
		assertEquals("[1001, 1002]", done.toString());
		assertEquals(0, DownloadVideoData.dling_videolist.size());
		for (int i = 0; i < 2; i++) {
			Videos v = DownloadVideoData.dled_videolist.get(i);
			// The recorded save path is dir/id with no extension, while the video itself is
			// checked below in <id>.mp4.
			assertEquals(new File(dir, v.getId()).getPath(), v.getSavePath());
			// film() gave the cover as .jpg; after the download the record is expected to hold the
			// .xml path.
			assertEquals("/d/file/titlepic/" + v.getId() + ".xml", v.getImage_cover());
			// StubServer sends 262144 bytes per video, and 262144 / 1024 = 256, shown as "256 KB".
			assertEquals("256 KB", v.getFileSize());
			assertArrayEquals(fetch(v.getDownload_url()), Files.readAllBytes(new File(dir, v.getId() + ".mp4").toPath()));
		}
		// The saved "dlinfo" text must hold a non-empty dled_array, so the finished films were
		// persisted and not only kept in memory.
		assertTrue(new MyPreferenceUtil(context).getStringValue("dlinfo").contains("\"dled_array\":[{"));
	}

	/** A stopped download keeps its parts' progress and goes on from it: a recorded part is not fetched again. */
	@Test
	public void stoppedDownloadGoesOnFromItsRecordedParts() throws Exception {
		// This path matches StubServer's video pattern for film 1003, so the server answers with
		// VIDEO_LENGTH bytes and honours Range requests.
		final String url = server + "d/file/movie/1003/1/mp4/1_1.mp4";
		final int[] last = new int[2]; // type, downloadSize
		dir.mkdirs();
		final CountDownLatch stopped = new CountDownLatch(1);
		final Download first = new Download();
		// Three parts are asked for, so three records are expected after the stop. init returns -1
		// here, and the second run expects the same.
		assertEquals(-1, first.init(url, dir.getPath() + "/", "1003", new Event() {
			public void doMessage(Message msg) {
				// 262144 / 3 = 87381 in integer division, so the first report of at least 87381
				// bytes stops the download and releases the waiting test thread.
				if (msg.getData().getInt("downloadSize") >= StubServer.VIDEO_LENGTH / 3) {
					first.stop(false);
					stopped.countDown();
				}
			}
		}, 3, context));
		first.download();
		assertTrue(stopped.await(20, TimeUnit.SECONDS));
		Map<Integer, Integer[]> parts = new DownLoad_DB(context).getData(url);
		int recorded = 0, marked = -1;
		// recorded sums downlength over the parts. marked is the startPos of a part that has
		// downloaded bytes, so the byte there is known to be written.
		for (Integer[] part : parts.values()) { // {threadid, startPos, length, downlength}
			recorded += part[3];
			if (part[3] > 0) marked = part[1];
		}
		assertEquals(3, parts.size());
		// At least a third but less than the whole: progress was recorded and the download did not
		// finish before the stop.
		assertTrue(recorded >= StubServer.VIDEO_LENGTH / 3 && recorded < StubServer.VIDEO_LENGTH);
		RandomAccessFile file = new RandomAccessFile(new File(dir, "1003.mp4"), "rw");
		file.seek(marked); // a byte of a recorded part, changed: only a fresh fetch would put it back
		// Adding 1 always changes the byte; in the cast, 127 wraps to -128.
		byte changed = (byte) (file.readByte() + 1);
		file.seek(marked);
		file.write(changed);
		file.close();

		Download second = new Download();
		assertEquals(-1, second.init(url, dir.getPath() + "/", "1003", new Event() {
			public void doMessage(Message msg) {
				last[0] = msg.getData().getInt("type");
				last[1] = msg.getData().getInt("downloadSize");
			}
		}, 3, context));
		second.download();
		Ui.waitFor("the download finished", () -> last[0] == 3);
		assertEquals(3, last[0]);
		// The reported size is the full 262144 bytes, counting the recorded parts along with the
		// bytes fetched now.
		assertEquals(StubServer.VIDEO_LENGTH, last[1]);
		byte[] expected = fetch(url);
		// The server never sends the changed byte, so the file matches this array only if the
		// marked part was not fetched again.
		expected[marked] = changed;
		assertArrayEquals(expected, Files.readAllBytes(new File(dir, "1003.mp4").toPath()));
		assertEquals(0, new DownLoad_DB(context).getData(url).size());
	}

	/** A download stopped (paused or deleted) at once after its start stays stopped, its parts recorded for later. */
	@Test
	public void downloadStoppedRightAfterItsStartStaysStopped() throws Exception {
		// go holds the worker back until the stop has been issued. ran tells the test that the
		// original runnable has returned.
		final CountDownLatch go = new CountDownLatch(1), ran = new CountDownLatch(1);
		Download_Entry entry = new Download_Entry(context);
		final Runnable run = entry.downloadRunable;
		// The runnable is replaced before start_download, so the worker runs this wrapper, which
		// only then calls the saved runnable.
		entry.downloadRunable = () -> { // the worker waits until the stop is in, as a busy phone may
			try {
				go.await();
			} catch (InterruptedException e) {
				return;
			}
			run.run();
			ran.countDown();
		};
		Videos v = film("1031");
		entry.start_download(v.getDownload_url(), v.getImage_cover(), v.getId());
		// The stop is issued while the worker is still blocked on go, so it is in place before any
		// part is fetched.
		entry.stop_down(v.getId());
		go.countDown();
		assertTrue(ran.await(20, TimeUnit.SECONDS));
		Map<Integer, Integer[]> parts = new DownLoad_DB(context).getData(v.getDownload_url());
		assertEquals(3, parts.size());
		// Each record has downlength 0: nothing was fetched once the worker ran.
		for (Integer[] part : parts.values()) assertEquals(0, (int) part[3]);
	}

	/** A text is written over a file of that name, but not over a directory that can't be deleted. */
	@Test
	public void textIsWrittenOverAFileButNotOverAFullDirectory() {
		File sd = Environment.getExternalStorageDirectory();
		assertTrue(SDFileUtils.createFileAndWrite("note.txt", "first text"));
		assertTrue(SDFileUtils.createFileAndWrite("note.txt", "second text"));
		assertEquals("second text", SDFileUtils.readData("note.txt"));
		// The child directory makes vfilm/note a non-empty directory where the file would go. The
		// write is expected to return false and leave that directory in place.
		assertTrue(new File(sd, "vfilm/note/page").mkdirs());
		assertFalse(SDFileUtils.createFileAndWrite("vfilm/note", "third text"));
		assertTrue(new File(sd, "vfilm/note/page").isDirectory());
	}

	/** A stream is saved under its name in the directory given. */
	@Test
	public void streamIsSavedInTheDirectoryGiven() throws Exception {
		File sd = Environment.getExternalStorageDirectory();
		byte[] bytes = { 1, 2, 3 };
		File file = SDFileUtils.write2SDFromInput("vfilm/Img/", "cover.xml", new ByteArrayInputStream(bytes));
		assertEquals(new File(sd, "vfilm/Img/cover.xml").getAbsolutePath(), file.getAbsolutePath());
		assertArrayEquals(bytes, Files.readAllBytes(file.toPath()));
	}

	/** A film as the lists queue it, served by the stand-in. */
	public static Videos film(String id) {
		// StubServer.start() returns the same base on every call after the first, so the URL
		// points at the running server.
		Videos v = new Videos();
		v.setId(id);
		v.setName("film " + id);
		v.setDownload_url(StubServer.start() + "d/file/movie/" + id + "/1/mp4/1_1.mp4");
		v.setImage_cover("/d/file/titlepic/" + id + ".jpg");
		return v;
	}

	static byte[] fetch(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1;) out.write(buffer, 0, n);
		in.close();
		return out.toByteArray();
	}
}
