/*
 * Holds static helpers for three jobs. One truncates a double to one decimal place, and another
 * detects certain device models from Build.MODEL. The third recursively deletes files under the
 * app's data directory, sparing lib folders and files with two protected names.
 */
package elearning.util;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utiles {

	private Utiles() {
	}

	/** 保留一位小数 */
	public static double keepADecimal(double number) {
		// ROUND_DOWN truncates toward zero: 2.79 gives 2.7 and -2.79 gives -2.7.
		return BigDecimal.valueOf(number).setScale(1, BigDecimal.ROUND_DOWN)
				.doubleValue();
	}

	/**
	 * 功能：判断设备model是否为QINGSHU_Pad或以Q、q开头的平板型号
	 */
	public static boolean checkModel() {
		String str = Build.MODEL;

		// matches() requires the whole model string to fit: "Q2015a" matches, but "Q2015c" and
		// "XQ2015a" do not.
		Pattern pattern = Pattern.compile("[Qq]201\\d[abAB]$",
				Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(str);
		return matcher.matches() || str.equals("QINGSHU_Pad");
	}

	/**
	 * 功能：清除应用下面所有的缓存文件
	 * 
	 */
	public static void clearApplicationData(Context context) {
		File cacheDirectory = context.getCacheDir();
		// The parent of the cache directory is the app's data directory, so everything beneath it
		// is searched, not just the cache.
		File applicationDirectory = new File(cacheDirectory.getParent());
		if (applicationDirectory.exists()) {
			File[] fileList = applicationDirectory.listFiles();
			for (File f : fileList) {
				searchFileByFolderAndDelete(f);
			}
		}
	}

	/**
	 * 功能：搜索路径中所有的文件 <br/>
	 */
	private static void searchFileByFolderAndDelete(File file) {
		LogUtil.w("search file:", file.getAbsolutePath());

		// Top-level entries arrive here too; for a plain file this gives null, so files lying
		// directly in the data directory are kept.
		File[] childFiles = file.listFiles();
		if (childFiles == null || childFiles.length == 0) {
			return;
		}

		for (File childFile : childFiles) {
			if (childFile.isDirectory()) {
				// Folders named lib are skipped whole; other folders are recursed into, and only
				// their files are deleted, never the folders themselves.
				if (!childFile.getName().equals("lib")) {
					searchFileByFolderAndDelete(childFile);
				}
			} else {
				String name = childFile.getName();
				//忽略删除这两个文件
				if (!name.contains("UFS.db") && !name.contains("LINEMESSAGE_POLLING_TIME")) {
					childFile.delete();
					LogUtil.i("delete file:", name);
				} else {
					LogUtil.i("undelete file:", name);
				}
			}

		}

	}

}
