package elearning.util.download;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

/**
 * File helpers for the downloader: sizes, free space, creating and deleting files.
 */
public class FileUtil {

	/**
	 * Creates the file and its parent folders when missing. An existing file is kept as it is,
	 * because downloads append to it.
	 */
	public static void createNewFile(String path) throws IOException {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		if (!file.exists()) {
			file.createNewFile();
		}
	}

	/**
	 * Deletes a file, or a folder with everything in it.
	 */
	public static void deleteFile(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		// listFiles returns null for a plain file, so a file goes straight to delete; children go
		// first because a folder must be empty to delete.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		file.delete();
	}

	/**
	 * Size in bytes of a file, or of all files under a folder; 0 when it does not exist.
	 */
	public static long getFileSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		File[] children = file.listFiles();
		// Null means a plain file, so its own length is its size.
		if (children == null) {
			return file.length();
		}
		long size = 0;
		for (File child : children) {
			size += getFileSize(child);
		}
		return size;
	}

	/**
	 * Bytes free on the storage the downloads are written to.
	 */
	public static long readSystemFlashAvailableSize() {
		return Environment.getExternalStorageDirectory().getUsableSpace();
	}

	/**
	 * e.g. 512 gives "512B", 1536 gives "1.50KB", 5242880 gives "5.00MB".
	 */
	public static String formatSize(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		// Thresholds are powers of 1024. 1024 * 1024 * 1024 still fits in an int, so the
		// comparisons with the long size do not overflow.
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}
}
