/*
 * Static helpers for the device's external storage: checking whether it is usable, reporting its
 * size and state, and creating, writing, reading, copying and deleting files under its root.
 * Path-taking methods build full paths from the root given by getSDCardRoot. createFileInSDCard,
 * createSDDir, RecursionDeleteFile and isFileExist skip the prefix when the path already starts
 * with the root, while createFileAndWrite and readData always add it. The storage methods re-query
 * the card state on each call, so an unusable card makes them return false, null or 0, or do
 * nothing. Text written by createFileAndWrite is in DataOutputStream's length-prefixed UTF format,
 * which readData reads back. Errors are mostly caught and printed rather than thrown.
 */
package cn.com.mitano.vfilm.xh_zgwdy.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SD文件操作
 * 
 */
public class SDFileUtils {

	/** 判读SDCard是否可用 **/
	public static boolean CanUseSDCard() {
		// Both mounted and read-only states count as usable; any other state, such as removed or
		// shared over USB, gives false.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)
				|| Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED_READ_ONLY);
	}

	/**
	 * 
	 * @return 返回SDCard路径
	 */
	public static String getSDCardRoot() {
		String path = null;
		boolean sdUsable = CanUseSDCard();
		if (sdUsable) {
			// The trailing separator lets callers append a relative name directly; null means the
			// card is unusable.
			path = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ File.separator;
		}

		return path;
	}

	/** 返回SDCard总大小 **/
	@SuppressWarnings("deprecation")
	public static long getTotalSDCardSize() {
		long size = 0;
		boolean sdUsable = CanUseSDCard();

		if (sdUsable) {
			File path = Environment.getExternalStorageDirectory();
			if (path == null)
				return 0;
			String fpth = path.getPath();
			if (fpth == null || fpth.equals(""))
				return 0;
			StatFs statFs = new StatFs(fpth);
			long blockSize = statFs.getBlockSize();
			long totalBlocks = statFs.getBlockCount();
			// blockSize is a long, so the product is computed in long: 4096-byte blocks ×
			// 1,000,000 blocks gives 4,096,000,000 without int overflow.
			size = totalBlocks * blockSize;
		}

		return size;
	}

	/** 返回SDCard剩余大小 **/
	@SuppressWarnings("deprecation")
	public static long getAvailableSDCardSize() {
		long size = 0;
		boolean sdUsable = CanUseSDCard();

		if (!sdUsable) {
			size = 0;
		} else {
			File path = Environment.getExternalStorageDirectory();
			StatFs statFs = new StatFs(path.getPath());
			long blockSize = statFs.getBlockSize();
			long availableBlocks = statFs.getAvailableBlocks();
			// Counts only the blocks available to applications, so this can be below the card's
			// total free space.
			size = blockSize * availableBlocks;
		}

		return size;
	}

	/** 判断SDCARD的状态 **/
	public static String getSDCardStateStr() {
		// Each known state maps to a fixed display label; any other state falls through to null,
		// which callers must handle.
		String stateStr = Environment.getExternalStorageState();

		if (stateStr.equals(Environment.MEDIA_BAD_REMOVAL)) {
			return "安全卸载前强制拔陿";

		}
		if (stateStr.equals(Environment.MEDIA_CHECKING)) {
			return "正在扫描";

		}
		if (stateStr.equals(Environment.MEDIA_MOUNTED)) {
			return "已挂轿";

		}
		if (stateStr.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
			return "只读";

		}
		if (stateStr.equals(Environment.MEDIA_UNMOUNTED)) {
			return "有sdcard，但未挂载";

		}
		if (stateStr.equals(Environment.MEDIA_UNMOUNTABLE)) {
			return "有sdcard，但无法挂载 ";

		}
		if (stateStr.equals(Environment.MEDIA_NOFS)) {
			return "sdcar是空的，或文件系统不支持";

		}
		if (stateStr.equals(Environment.MEDIA_REMOVED)) {
			return "已移陿";
		}
		if (stateStr.equals(Environment.MEDIA_SHARED)) {
			return "未挂载，正以USB模式和计算机连接";

		}

		return null;
	}

	/**
	 * 
	 * @param fileName
	 *            文件名称路径
	 * @return 返回文件，失败时返回null
	 * @throws IOException
	 */
	public static File createFileInSDCard(String fileName) throws IOException {
		File file = null;
		String path = getSDCardRoot();
		boolean sdCardExit = CanUseSDCard();

		if (path != null && sdCardExit) {
			String curFile = fileName;
			// Example: with root "/sdcard/", "a/b.txt" becomes "/sdcard/a/b.txt", while
			// "/sdcard/a/b.txt" is kept as it is.
			if (!fileName.startsWith(path))
				curFile = path + fileName;

			try {
				file = new File(curFile);
				// Parent folders aren't created here, so a missing one makes createNewFile throw
				// and the method return null. An existing file is returned as it is, because the
				// false result is ignored.
				file.createNewFile();
				return file;
			} catch (Exception e) {
				e.printStackTrace();
				file = null;
			}
		}

		return file;
	}

	/**
	 * @param filename
	 *            文件名称
	 * @param data
	 *            内容
	 * @return boolean 是否创建文件并写入 创建文件并写入内容
	 */
	public static boolean createFileAndWrite(String filename, String data) {
		OutputStream output = null;
		DataOutputStream dos = null;

		boolean result = false;
		boolean sdCardExit = CanUseSDCard();

		if (sdCardExit) {
			try {
				String path = SDFileUtils.getSDCardRoot();
				File file = null;
				File dir = new File(path + filename);
				// An existing entry is deleted and the call repeated, so the second pass goes
				// through the create branch. One that can't be deleted goes there at once: a file is
				// written over, a directory or a read-only card gives false.
				if (dir != null && dir.exists() && dir.delete()) {
					return createFileAndWrite(filename, data);
				} else {
					file = createFileInSDCard(filename);

					// If creation returned null, this constructor throws and the catch leaves the
					// result false.
					output = new FileOutputStream(file);
					dos = new DataOutputStream(output);

					// writeUTF stores a two-byte length and then modified UTF-8, so data over
					// 65535 encoded bytes throws and gives false; the content must be read back
					// with readData.
					dos.writeUTF(data);
					dos.flush();

					output.flush();

					result = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (dos != null)
						dos.close();
					if (output != null)
						output.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}

	/**
	 * @param filename
	 *            文件名称
	 * @return String 读取到的数据 读取到的数据
	 */
	public static String readData(String filename) {
		FileInputStream input = null;
		DataInputStream dis = null;

		String data = null;
		boolean sdCardExit = CanUseSDCard();

		if (sdCardExit) {
			try {
				String path = SDFileUtils.getSDCardRoot();
				File file = new File(path + filename);

				if (file.exists()) {
					input = new FileInputStream(file);
					dis = new DataInputStream(input);
				} else {
					// The finally block still runs on this return, with both streams still null.
					return null;
				}

				// 去掉首尾的"tur"标记
				data = dis.readUTF();
				// Example: "turabctur" becomes "abc", while a marker only in the middle, as in
				// "abturc", is kept.
				int index = data.indexOf("tur");
				if (index == 0) {
					data = data.substring(index + 3);
				}
				index = data.lastIndexOf("tur");
				if (index >= 0 && index == (data.length() - 3)) {
					data = data.substring(0, data.lastIndexOf("tur"));
				}

			} catch (Exception e) {
				// An empty or truncated file makes readUTF throw EOFException, which ends here
				// with a null result.
				e.printStackTrace();
				data = null;
			} finally {
				try {
					if (dis != null)
						dis.close();
					if (input != null)
						input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return data;
	}

	/**
	 * @param dir
	 *            目录名
	 * @return 是否新建了目录 在SDCard上创建目录
	 */
	public static boolean createSDDir(String dir) {
		boolean result = false;
		String path = getSDCardRoot();
		boolean sdCardExit = CanUseSDCard();

		if (path != null && sdCardExit) {
			String dirpath = dir;
			if (!dir.startsWith(path))
				dirpath = path + dir;
			// The result is false if the directory already existed.
			if (!dirpath.endsWith(File.separator))
				dirpath += File.separator;

			try {
				File pathCardFile = new File(dirpath);
				boolean exist = pathCardFile.exists();
				if (!exist) {
					// mkdirs also creates missing parent folders and returns false if it fails.
					result = pathCardFile.mkdirs();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		return result;
	}

	/** 递归删除文件 **/
	public static void RecursionDeleteFile(String fileDir) {
		Log.i("wtf", "SDFileUtils-fileDir:" + fileDir);
		String path = getSDCardRoot();
		boolean sdCardExit = CanUseSDCard();

		if (path != null && sdCardExit) {
			String dpath = fileDir;
			if (!fileDir.startsWith(path))
				dpath = path + fileDir;

			File file = new File(dpath);
			Log.i("wtf", "SDFileUtils-file:" + file);
			if (file.isFile()) {
				file.delete();
				return;
			}

			if (file.isDirectory()) {
				// listFiles can return null on an I/O error; both null and an empty listing delete
				// the directory at once.
				File[] childrenFile = file.listFiles();
				if (childrenFile == null || childrenFile.length == 0) {
					file.delete();
					return;
				}

				for (File childFile : childrenFile) {
					// Absolute child paths already start with the root, so the recursive call
					// doesn't prefix them again.
					String filepath = childFile.getAbsolutePath();
					RecursionDeleteFile(filepath);
				}

				// The directory is removed only after its children, because a directory can be
				// deleted only once it is empty.
				file.delete();
			}
		}

		return;
	}

	public static boolean isFileExist(String fileName, String path) {
		boolean result = false;

		try {
			// A null root, meaning the card is unusable, leaves the result false without touching
			// the file system.
			String root = getSDCardRoot();

			if (root != null) {

				String filePath = path;
				if (!filePath.startsWith(root))
					filePath = root + path;

				if (!filePath.endsWith(File.separator))
					filePath += File.separator;

				// Example: path "music" and name "a.mp3" check root + "music/a.mp3".
				File file = new File(filePath + fileName);
				result = file.exists();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 
	 * @param path
	 *            文件存在SD中的路径
	 * @param fileName
	 *            文件名称
	 * @param input
	 *            输入流
	 * @return File 将输入流写入SDCard 返回文件对象
	 */
	public static File write2SDFromInput(String path, String fileName,
			InputStream input) {
		File file = null;
		OutputStream output = null;
		try {
			// The result is ignored; a directory that already exists gives false, but the copy
			// goes on.
			createSDDir(path);
			// The file is created as fileName in the directory path, made first if missing.
			file = createFileInSDCard(new File(path, fileName).getPath());
			// If the file couldn't be created, this throws and null is returned. A failure partway
			// through the copy still returns the partly written file.
			output = new FileOutputStream(file);

			byte buffer[] = new byte[1024];
			int temp = 0;

			// read returns how many bytes it filled, up to 1024, or -1 at the end of the stream;
			// only that count is written.
			while ((temp = input.read(buffer)) != -1) {
				output.write(buffer, 0, temp);
			}

			output.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (output != null)
					output.close();
				// The caller's input stream is closed here as well, on success and on failure.
				if (input != null)
					input.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}

		}

		return file;
	}

	/**
	 * 判断目录下是否存在文件
	 * 
	 * @param file
	 * @param curpackageName
	 *            当前包名
	 */
	public static boolean checkApkExist(Context context, File file,
			String curpackageName) {
		if (file == null)
			return false;
		// listFiles gives null when the File isn't a directory or can't be read.
		File[] fs = file.listFiles();
		if (fs == null || fs.length <= 0)
			return false;

		for (int j = 0; j < fs.length; j++) {
			File f1 = fs[j];
			// Returns true as soon as any listed entry still exists, so a directory with a single
			// entry is enough.
			if (f1.exists()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * @desc 删除文件(文件或文件夹)
	 * @param file
	 *            删除的文件
	 * @return none
	 */
	public static void deleteFile(File file) {
		// Only a fully mounted card passes here; read-only media, which CanUseSDCard accepts,
		// returns without deleting anything.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))
			return;
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				// Children are deleted depth-first, so the directory is empty by the time the
				// delete below runs.
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteFile(files[i]);
				}
			}
			file.delete();
		}
	}

}
