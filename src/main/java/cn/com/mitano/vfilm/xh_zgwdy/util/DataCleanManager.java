/*
 * Measures and deletes cached files. getFolderSize sums file lengths recursively, and
 * getFormatSize turns a byte count into a short string with a unit from KB upward.
 * deleteFolderFile removes a tree depth-first, so each folder is empty before it is deleted.
 */
package cn.com.mitano.vfilm.xh_zgwdy.util;

import java.io.File;
import java.math.BigDecimal;

/**
 * 缓存大小与清除
 */
public class DataCleanManager {

	/** 文件夹大小 in bytes, counting every file below it */
	public static long getFolderSize(File file) throws Exception {
		long size = 0;
		File[] files = file.listFiles();
		// A plain file, or a folder that can't be listed, counts as its own length.
		if (files == null)
			return file.length();
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				size += getFolderSize(files[i]);
			} else {
				size += files[i].length();
			}
		}
		return size;
	}

	/** 格式化大小: "0KB", "12.5KB", "1.5MB", "2GB" ... */
	public static String getFormatSize(double size) {
		String[] units = { "KB", "MB", "GB", "TB" };
		// Example: 1,572,864 bytes is 1536 KB, which loops once to 1.5; scale 2 gives 1.50, and
		// stripping trailing zeros gives "1.5MB". 100 bytes round to 0.10, giving "0.1KB".
		double value = size / 1024;
		int i = 0;
		while (value >= 1024 && i < units.length - 1) {
			value /= 1024;
			i++;
		}
		BigDecimal result = new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP);
		// Five bytes or fewer round to 0.00, and that zero case is spelled out directly as "0KB".
		if (result.signum() == 0)
			return "0" + units[i];
		return result.stripTrailingZeros().toPlainString() + units[i];
	}

	/** 删除文件夹下的文件, and the folder itself when deleteThisPath */
	public static void deleteFolderFile(String filePath, boolean deleteThisPath) {
		File file = new File(filePath);
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					deleteFolderFile(files[i].getAbsolutePath(), true);
				}
			}
		}
		// With false only the contents go and the folder itself stays. Children are always
		// deleted, since they are passed true.
		if (deleteThisPath) {
			file.delete();
		}
	}
}
