/*
 * Resolves paths against the external storage root and creates, checks and cleans up files there.
 * Each method prefixes GetSDCard to its relative path, so callers pass names like
 * "vfilm/update.apk". DoEndDownload is the shared teardown: it closes streams, drops the
 * connection and removes a partial file.
 */
package cn.com.mitano.vfilm.xh_zgwdy.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * SD卡文件操作: every path is relative to the SD card root that GetSDCard returns.
 */
public class IoFileTools {

	/** SD卡根目录, ending in "/" */
	public String GetSDCard() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
	}

	public boolean IsFileExists(String path) {
		return new File(GetSDCard() + path).exists();
	}

	/** 创建目录, with any missing parents */
	public boolean DoMakeDir(String dir) {
		// Returns false both on failure and when the directory already exists.
		return new File(GetSDCard() + dir).mkdirs();
	}

	/** 创建文件, with any missing parent directories */
	public File DoCreateFile(String path) throws IOException {
		File file = new File(GetSDCard() + path);
		// Parents come first, since createNewFile throws an IOException when they are missing.
		file.getParentFile().mkdirs();
		// Its false result for a file that already exists is ignored, so the same File is returned
		// and a later stream overwrites it.
		file.createNewFile();
		return file;
	}

	/**
	 * 结束一次下载: closes both streams (an error on close is ignored), disconnects, and deletes
	 * unfinished, the file of a failed download, when it is not null. Any argument may be null.
	 */
	public void DoEndDownload(InputStream in, OutputStream out, HttpURLConnection connection, File unfinished) {
		try {
			if (out != null) {
				out.close();
			}
			if (in != null) {
				in.close();
			}
		} catch (IOException e) {
		}
		if (connection != null) {
			connection.disconnect();
		}
		if (unfinished != null) {
			unfinished.delete();
		}
	}
}
