/*
 * Singleton that lists course storage directories: the map has one entry, keyed by the external
 * storage directory, whose list holds every entry under BASE_PATH_ON_SDCARD/msf, or is empty when
 * that directory is missing.
 */
package config;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 存储卡与其上的课程存储
 */
public class ExternalStorage {
	private static ExternalStorage instance;

	public static synchronized ExternalStorage getInstance(Context context) {
		if (instance == null) {
			instance = new ExternalStorage();
		}
		return instance;
	}

	/**
	 * 存储卡路径 -> 其上各课程存储的路径
	 */
	public HashMap<String, List<String>> getPathsMap() {
		List<String> paths = new ArrayList<String>();
		// listFiles returns files as well as directories, and null when msf doesn't exist.
		File[] stores = new File(ResourceFactory.BASE_PATH_ON_SDCARD, "msf").listFiles();
		if (stores != null) {
			for (File store : stores) {
				paths.add(store.getPath());
			}
		}
		HashMap<String, List<String>> map = new HashMap<String, List<String>>();
		map.put(Environment.getExternalStorageDirectory().getPath(), paths);
		return map;
	}
}
