package cn.com.mitano.vfilm.xh_zgwdy.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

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
		return new File(GetSDCard() + dir).mkdirs();
	}

	/** 创建文件, with any missing parent directories */
	public File DoCreateFile(String path) throws IOException {
		File file = new File(GetSDCard() + path);
		file.getParentFile().mkdirs();
		file.createNewFile();
		return file;
	}
}
